/*
 * Hands out values by one size or by width and height; put takes values back.
 */
package lib.dcalandria.jara.pool;

/**
 * Pool interface
 */
public interface Pool<V> {

    public V get(int size);
    public V get(int width, int height);

    public void put(V value);

}
