/*
 * Keeps resources in memory in an LRU map whose capacity is counted in each resource's own
 * reported size, evicting least recently used entries once the sum passes the limit. A subclass
 * can hook removals, and close drops the map so every later call does nothing or misses.
 */
package lib.dcalandria.jara.cache;

import androidx.collection.LruCache;

import lib.dcalandria.jara.Jara;

public class MemoryCache implements Cache<String, Jara.Resource> {

    private LruCache<String, Jara.Resource> mLruCache;

    public MemoryCache(int maxSize) {

        mLruCache = new LruCache<String, Jara.Resource>(maxSize) {
            @Override
            protected int sizeOf(String key, Jara.Resource resource) {
                return resource.getSize();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Jara.Resource oldValue, Jara.Resource newValue) {
                onEntryRemoved(oldValue);
            }
        };
    }

    /**
     * Called for evictions, explicit removes, replacements by put and clean, but not for entries
     * still held when close drops the map.
     */
    protected void onEntryRemoved(Jara.Resource resource) {

    }

    @Override
    public Jara.Resource get(String key) {
        return mLruCache != null ? mLruCache.get(key) : null;
    }

    @Override
    public void put(String key, Jara.Resource value) {
        if (mLruCache != null) {
            mLruCache.put(key, value);
        }
    }

    @Override
    public void remove(String key) {
        if (mLruCache != null) {
            mLruCache.remove(key);
        }
    }

    @Override
    public void clean() {
        if (mLruCache != null) {
            mLruCache.evictAll();
        }
    }

    @Override
    public void flush() {
        //No need to implement this method
    }

    @Override
    public void close() {
        mLruCache = null;
    }

}
