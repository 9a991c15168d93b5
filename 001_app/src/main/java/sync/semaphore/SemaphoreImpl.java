/*
 * Concrete Semaphore that passes its int argument to SemaphoreBase and adds nothing else.
 */
package sync.semaphore;

import kotlinx.coroutines.sync.Semaphore;

public final class SemaphoreImpl extends SemaphoreBase implements Semaphore {
    public SemaphoreImpl(int i) {
        super(i);
    }
}
