/*
 * Checks IntProgression and IntRange. A progression walks from first by step, up or down, and its
 * last is moved to the final value the step can reach. A step of 0 is rejected, and an empty
 * range's iterator yields nothing. Ranges compare, hash and print by their bounds alone, ignoring
 * the third argument.
 */
package range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import org.junit.Test;

public class IntProgressionTest {

    /**
     * Drains the iterator into a list, so a whole progression is compared in one assertEquals.
     */
    private static List<Object> values(IntProgression p) {
        List<Object> out = new ArrayList<>();
        p.iterator().forEachRemaining(out::add);
        return out;
    }

    @Test
    public void stepsUpAndDownStoppingOnTheLastReachableValue() {
        assertEquals(List.of(1, 3, 5, 7), values(new IntProgression(1, 7, 2)));
        // 8 is not reachable in steps of 2: the progression ends at 7 instead of running on.
        IntProgression toEight = new IntProgression(1, 8, 2);
        // From 1 by 2 the values are 1, 3, 5 and 7, and the next one, 9, passes 8, so last is 7.
        assertEquals(7, toEight.last);
        assertEquals(List.of(1, 3, 5, 7), values(toEight));
        assertEquals(List.of(5, 4, 3, 2, 1), values(new IntProgression(5, 1, -1)));
        // Down from 10 by 3 gives 10, 7 and 4; the next value, 1, is below the bound 2, so the
        // walk ends at 4.
        assertEquals(List.of(10, 7, 4), values(new IntProgression(10, 2, -3)));
        assertThrows(IllegalArgumentException.class, () -> new IntProgression(1, 2, 0));
    }

    @Test
    public void emptyRangeIteratesNothing() {
        IntRange empty = new IntRange(5, 1, 1);
        assertTrue(empty.isEmpty());
        IntProgressionIterator it = (IntProgressionIterator) empty.iterator();
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::next);
    }

    @Test
    public void rangesCompareByBoundsOnly() {
        assertEquals(new IntRange(1, 5, 1), new IntRange(1, 5, 2));
        // Any empty range, such as 9..3, equals EMPTY and hashes the same, whatever its bounds.
        assertEquals(IntRange.EMPTY, new IntRange(9, 3, 1));
        assertEquals(IntRange.EMPTY.hashCode(), new IntRange(9, 3, 1).hashCode());
        assertNotEquals(new IntRange(1, 5, 1), new IntRange(1, 6, 1));
        // contains looks only at the bounds: 2 lies in 1..5, though a step of 2 from 1 never
        // reaches it.
        assertTrue(new IntRange(1, 5, 2).contains(2));
        assertFalse(new IntRange(1, 5, 1).contains(6));
        assertEquals("1..5", new IntRange(1, 5, 1).toString());
    }
}
