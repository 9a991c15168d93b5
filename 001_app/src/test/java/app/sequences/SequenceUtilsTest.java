/*
 * Tests three sequence helpers. The first is a sequence over an iterator, which refuses a second
 * iterator() call. The second is IteratorSequence, which builds each value from the previous one
 * until the step returns null. The third is IterableWrapper, which walks an object array.
 */
package app.sequences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric: kotlin.random.Random reads android.os.Build, which only the sandbox can load.
@RunWith(RobolectricTestRunner.class)
public class SequenceUtilsTest {

    @Test
    public void iteratorSequenceIsTakenOnce() {
        Sequence sequence = SequenceUtils.asSequence(Arrays.asList("a", "b").iterator());
        assertEquals(List.of("a", "b"), SequenceUtils.toList(sequence));
        // The first toList took the only iterator, so asking again throws with the once-only
        // message.
        IllegalStateException e = assertThrows(IllegalStateException.class, sequence::iterator);
        assertEquals("This sequence can be consumed only once.", e.getMessage());
        // No element, one element, several.
        assertTrue(SequenceUtils.toList(SequenceUtils.asSequence(List.of().iterator())).isEmpty());
        assertEquals(List.of(7), SequenceUtils.toList(SequenceUtils.asSequence(List.of(7).iterator())));
    }

    @Test
    public void stepSequenceDerivesEachValueFromThePreviousOneUntilNull() {
        int[] steps = {0};
        // steps counts the calls. Calls 1 and 2 add one, and call 3 returns null, so the values
        // are seed, seed+1 and seed+2, three in all.
        Function1<Object, Object> step = v -> ++steps[0] > 2 ? null : (Integer) v + 1;
        List values = SequenceUtils.toList(new IteratorSequence(0, step));
        assertEquals(3, values.size());
        // The seed is not fixed, so only the gap between neighbours is checked.
        assertEquals((Integer) values.get(0) + 1, values.get(1));
        assertEquals((Integer) values.get(1) + 1, values.get(2));
        // A new iterator draws a new seed and runs its own chain.
        Iterator again = new IteratorSequence(0, (Function1<Object, Object>) v -> null).iterator();
        assertTrue(again.hasNext());
        again.next();
        assertTrue(!again.hasNext());
    }

    @Test
    public void arrayWrapperIteratesTheArray() {
        // With kind 1 the wrapper walks the array in index order.
        Iterator it = new IterableWrapper(1, new Object[] {"x", "y"}).iterator();
        assertEquals("x", it.next());
        assertEquals("y", it.next());
        assertTrue(!it.hasNext());
    }
}
