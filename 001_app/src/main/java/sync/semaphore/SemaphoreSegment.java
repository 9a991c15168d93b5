/*
 * One node in a chain of semaphore segments, holding SEGMENT_SIZE slots in an atomic array and
 * reporting that size as its capacity.
 */
package sync.semaphore;

import concurrent.Segment;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SemaphoreSegment extends Segment {
    public final AtomicReferenceArray slots = new AtomicReferenceArray(SemaphoreConfig.SEGMENT_SIZE);

    public SemaphoreSegment(long id, SemaphoreSegment semaphoreSegment, int i) {
        super(id, semaphoreSegment, i);
    }

    @Override
    public final int getMaxSlots() {
        return SemaphoreConfig.SEGMENT_SIZE;
    }

    @Override
    public final void onSlotCleared(int i) {
        // The slot is marked before it is counted, so when the count reaches SEGMENT_SIZE (16 by
        // default) every slot already holds CANCELLED.
        this.slots.set(i, SemaphoreConfig.CANCELLED);
        // Once every slot is cancelled the segment is dropped.
        if (cleanedSlotsUpdater.incrementAndGet(this) == SemaphoreConfig.SEGMENT_SIZE) {
            remove();
        }
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + ']';
    }
}
