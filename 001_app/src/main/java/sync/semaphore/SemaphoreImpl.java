package sync.semaphore;

/**
 * Adds no behaviour; the constructor value goes straight to SemaphoreBase.
 */
public final class SemaphoreImpl extends SemaphoreBase implements SemaphoreCallback {
    public SemaphoreImpl(int i) {
        super(i);
    }
}
