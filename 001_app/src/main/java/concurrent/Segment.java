package concurrent;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * The app's own form of kotlinx's list segment (internal there): a node of a doubly linked list
 * of segments, made after prev, with a count of cleared slots. A removed segment is unlinked, its
 * neighbours then point at each other.
 */
public abstract class Segment {
    protected static final AtomicIntegerFieldUpdater cleanedSlotsUpdater =
            AtomicIntegerFieldUpdater.newUpdater(Segment.class, "cleanedSlots");

    public final long id;
    public volatile Segment prev;
    public volatile Segment next;
    private volatile int cleanedSlots;

    public Segment(long id, Segment prev, int pointers) {
        this.id = id;
        this.prev = prev;
        if (prev != null) {
            prev.next = this;
        }
    }

    public abstract int getMaxSlots();

    public abstract void onSlotCleared(int index);

    public final synchronized void remove() {
        Segment before = prev;
        Segment after = next;
        if (before != null) {
            before.next = after;
        }
        if (after != null) {
            after.prev = before;
        }
    }
}
