package lib.dcalandria.jara.utils;

/**
 * Public API for components to check current connectivity status and
 * to wait for active connectivity.
 *
 */
public interface ConnectivityObserver {

    /**
     * Checks whether this device has network connectivity.
     */
    boolean isConnected();

    /**
     * Awaits for connectivity.
     */
    void awaitConnection() throws InterruptedException;

}
