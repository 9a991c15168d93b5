/*
 * Checks linked slot segments and SemaphoreImpl's permit count. When every slot of a segment is
 * cleared, each slot holds CANCELLED and the segment drops out of the list, its neighbours linked
 * to each other. tryAcquire and release keep the count between 0 and the initial number of
 * permits.
 */
package sync.semaphore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SemaphoreSegmentTest {

    @Test
    public void segmentIsUnlinkedOnceEverySlotIsCleared() {
        SemaphoreSegment first = new SemaphoreSegment(0, null, 0);
        // SegmentFactory takes a long id and SegmentCreator an int; each builds a segment that
        // follows the one passed in.
        SemaphoreSegment middle = (SemaphoreSegment) SegmentFactory.INSTANCE.invoke(1L, first);
        SemaphoreSegment last = (SemaphoreSegment) SegmentCreator.INSTANCE.invoke(2, middle);
        assertSame(middle, first.next);
        for (int i = 0; i < SemaphoreConfig.SEGMENT_SIZE - 1; i++) {
            middle.onSlotCleared(i);
        }
        // With one slot still uncleared, middle stays linked.
        assertSame(middle, first.next);
        middle.onSlotCleared(SemaphoreConfig.SEGMENT_SIZE - 1);
        for (int i = 0; i < SemaphoreConfig.SEGMENT_SIZE; i++) {
            assertSame(SemaphoreConfig.CANCELLED, middle.slots.get(i));
        }
        // Once the last slot is cleared, first and last point at each other, skipping middle.
        assertSame(last, first.next);
        assertSame(first, last.prev);
        assertNull(first.prev);
        assertEquals("<CANCELLED>", SemaphoreConfig.CANCELLED.toString());
    }

    @Test
    public void releaseGivesBackOnlyTakenPermits() {
        SemaphoreImpl semaphore = new SemaphoreImpl(2);
        assertTrue(semaphore.tryAcquire());
        assertTrue(semaphore.tryAcquire());
        assertFalse(semaphore.tryAcquire());
        semaphore.release();
        assertEquals(1, semaphore.getAvailablePermits());
        semaphore.release();
        // Both permits are already back, so a third release would go past the initial 2 and
        // throws.
        assertThrows(IllegalStateException.class, semaphore::release);
        assertThrows(IllegalArgumentException.class, () -> new SemaphoreImpl(0));
    }
}
