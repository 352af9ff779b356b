/*
 * Key-value contract implemented by both the disk and memory caches.
 */
package lib.dcalandria.jara.cache;

public interface Cache<K, V> {

    void clean();

    void flush();

    void close();

    V get(K key);

    void put(K key, V value);

    void remove(K key);
}
