package lib.dcalandria.jara.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import lib.dcalandria.jara.utils.sync.ResettableCountDownLatch;

/**
 * Service that provides the current network connectivity status and allows components
 * to synchronize to a connection when necessary
 *
 */
public class ConnectivityService {

    // singleton
    private static ConnectivityService sInstance = null;
    private final Context mContext;

    private boolean mReceiverRegistered;
    /**
     * Count 1 means no network yet and blocks awaitConnection; count 0 lets waiters through. It is
     * reset to 1 whenever connectivity is lost.
     */
    private ResettableCountDownLatch mHasNetwork = new ResettableCountDownLatch(1);

    private ArrayList<Listener> mListeners = new ArrayList<Listener>();

    /**
     * App context is used to receive connectivity changes.
     */
    public ConnectivityService(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static ConnectivityService getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ConnectivityService.class) {
                if (sInstance == null) {
                    sInstance = new ConnectivityService(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts this service.
     */
    public void start() {
        synchronized (this) {
            if (!mReceiverRegistered) {
                // Re-arm the latch so a count left at 0 by a previous release does not let waiters
                // pass before connectivity is known.
                mHasNetwork.reset();
                mContext.registerReceiver(mReceiver, new IntentFilter(
                        ConnectivityManager.CONNECTIVITY_ACTION));
                mReceiverRegistered = true;
                // manually check connectivity the first time
                NetworkInfo network = getActiveConnection();
                boolean isConnected = isConnected(network);
                boolean isWifi = isWifi(network);
                // Count down only while still closed, so only the move to connected signals
                // waiters.
                if (isConnected && mHasNetwork.getCount() > 0) {
                    mHasNetwork.countDown();
                } else if (!isConnected) {
                    mHasNetwork.reset();
                }
                // Listeners are called while this service's monitor is held.
                dispatchChange(isConnected, isWifi);
            }
        }
    }

    /**
     * Stops this service and releases any thread awaiting a connection.
     */
    public void release() {
        synchronized (this) {
            if (mReceiverRegistered) {
                mContext.unregisterReceiver(mReceiver);
                mReceiverRegistered = false;
                // Waiters are released even without network, so returning from awaitConnection
                // does not prove connectivity.
                if (mHasNetwork.getCount() > 0) {
                    mHasNetwork.countDown();
                }
            }
        }
    }

    /**
     * Returns the connectivity manager.
     */
    private ConnectivityManager getSystemService() {
        return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns the active connection or null when no connection exists.
     */
    private NetworkInfo getActiveConnection() {
        ConnectivityManager manager = getSystemService();
        return manager.getActiveNetworkInfo();
    }

    /**
     * Checks whether there is a connection to the Internet.
     */
    private boolean isConnected(NetworkInfo network) {
        // A connection that is still being set up counts as connected.
        return network != null && network.isConnectedOrConnecting();
    }

    /**
     * Checks whether the active connection is of type wifi.
     */
    private boolean isWifi(NetworkInfo network) {
        boolean isConnected = network != null && network.isConnectedOrConnecting();
        return isConnected && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Checks whether there is a connection to the Internet.
     */
    public boolean isConnected() {
        NetworkInfo network = getActiveConnection();
        return isConnected(network);
    }

    /**
     * Checks whether the active connection is of type wifi.
     */
    public boolean isWifi() {
        NetworkInfo network = getActiveConnection();
        return isWifi(network);
    }

    /**
     * Awaits until a network connection is available or the service is released.
     */
    public void awaitConnection() throws InterruptedException {
        mHasNetwork.await();
    }

    /**
     * Awaits until a network connection is available, the service is released
     * or the timeout elapses.
     */
    public void awaitConnection(long timeout, TimeUnit unit) throws InterruptedException {
        // The caller cannot tell whether the wait ended by connection, release or timeout. Check
        // isConnected afterwards.
        mHasNetwork.await(timeout, unit);
    }

    /**
     * Adds a new listener to receive connectivity changes.
     */
    public void addListener(Listener listener) {
        synchronized (this) {
            mListeners.add(listener);
        }
    }

    /**
     * Removes a listener from receiving connectivity changes.
     */
    public void removeListener(Listener listener) {
        synchronized (this) {
            mListeners.remove(listener);
        }
    }

    /**
     * Notifies listeners of connectivity changes.
     */
    private void dispatchChange(boolean isConnected, boolean isWifi) {
        synchronized (this) {
            // Walking backwards keeps the indices valid if a listener removes itself during its
            // callback. The monitor is re-entrant, so removeListener works from inside the loop.
            for (int i = mListeners.size() - 1; i >= 0; i--) {
                mListeners.get(i).onConnectivityChange(isConnected, isWifi);
            }
        }
    }

    /**
     * Receives connectivity-change broadcasts and signals
     * only first time there is a connection.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is trusted only when it reports no connectivity. Otherwise the active
            // network is queried, because it may still be absent.
            boolean isConnected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                    false);
            boolean isWifi = false;
            if (isConnected) {
                NetworkInfo network = getActiveConnection();
                isConnected = isConnected(network);
                isWifi = isWifi(network);
            }
            // Under the service's lock, and only while registered, so a release on another
            // thread is not undone by re-arming the latch.
            synchronized (ConnectivityService.this) {
                if (isConnected && mHasNetwork.getCount() > 0) {
                    mHasNetwork.countDown();
                } else if (!isConnected && mReceiverRegistered) {
                    mHasNetwork.reset();
                }
            }
            dispatchChange(isConnected, isWifi);
        }
    };

    /**
     * Receive connectivity events.
     */
    public interface Listener {

        void onConnectivityChange(boolean connected, boolean wifi);

    }

}
