/*
 * Serialises ObjectPool's acquire and release through one private lock, so only one thread at a
 * time runs either call on this pool.
 */
package app.media3;

public class SynchronizedPool extends ObjectPool {
    private final Object lock = new Object();

    public SynchronizedPool(int i) {
        super(i);
    }

    @Override
    public boolean release(Object obj) {
        boolean release;
        synchronized (this.lock) {
            release = super.release(obj);
        }
        return release;
    }

    @Override
    public Object acquire() {
        Object acquire;
        synchronized (this.lock) {
            acquire = super.acquire();
        }
        return acquire;
    }
}
