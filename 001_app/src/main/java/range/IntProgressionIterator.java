/*
 * Walks an arithmetic progression from start toward end by step, yielding boxed ints. It is
 * read-only, so remove always throws.
 */
package range;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgressionIterator implements Iterator, KMappedMarker {

    public final int step;
    public final int end;
    public boolean active;
    public int current;

    public IntProgressionIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        // When start lies past end in the step's direction, the iterator begins inactive with
        // current parked at end; start 1, end 0, step 1 yields nothing.
        boolean active = (step > 0) ? (start <= end) : (start >= end);
        this.active = active;
        this.current = (!active) ? end : start;
    }

    @Override
    public final boolean hasNext() {
        return active;
    }

    @Override
    public final Object next() {
        int value = current;
        // end is returned once and then active clears. Because only equality is tested, end must
        // be reachable from start by step; start 0, end 6, step 3 yields 0, 3, 6.
        if (value == end) {
            if (!active) {
                throw new NoSuchElementException();
            }

            active = false;
        }
        else {
            current = step + value;
        }

        return value;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

}
