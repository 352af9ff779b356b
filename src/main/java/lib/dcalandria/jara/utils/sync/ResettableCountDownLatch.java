/*
 * Keeps the remaining count as the AbstractQueuedSynchronizer state, so countDown is a shared
 * release, await is a shared acquire, and reset just writes the constructor's count back.
 */
package lib.dcalandria.jara.utils.sync;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.AbstractQueuedSynchronizer;

/**
 * A count-down latch whose count reset() sets back to the initial one; waiters pass while the
 * count is 0.
 */
public class ResettableCountDownLatch {

    private static final class Sync extends AbstractQueuedSynchronizer {
        Sync(int count) {
            setState(count);
        }

        @Override
        protected int tryAcquireShared(int acquires) {
            // While the count is 0 every waiter passes at once; otherwise they queue.
            return getState() == 0 ? 1 : -1;
        }

        @Override
        protected boolean tryReleaseShared(int releases) {
            // Retries the compare-and-set until it wins; true only on the step from 1 to 0, which
            // wakes the waiters, and false once the count is already 0, so extra countDown calls
            // change nothing.
            for (int count = getState(); count > 0; count = getState()) {
                if (compareAndSetState(count, count - 1)) return count == 1;
            }
            return false;
        }

        void reset(int count) {
            // A plain write: waiters already released stay released, and later await calls block
            // again.
            setState(count);
        }

        int count() {
            return getState();
        }
    }

    private final int initialCount;
    private final Sync sync;

    public ResettableCountDownLatch(int count) {
        initialCount = count;
        sync = new Sync(count);
    }

    public void reset() {
        sync.reset(initialCount);
    }

    public long getCount() {
        return sync.count();
    }

    public void countDown() {
        sync.releaseShared(1);
    }

    public void await() throws InterruptedException {
        sync.acquireSharedInterruptibly(1);
    }

    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        return sync.tryAcquireSharedNanos(1, unit.toNanos(timeout));
    }
}
