package random.core;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.sequences.FunctionTransformer;
import app.sequences.IteratorSequence;
import java.util.Iterator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import random.jdk.SystemRandomProvider;

@RunWith(RobolectricTestRunner.class)
public class PositiveIntSourceTest {

    @Test
    public void drawsStayBelowTheBoundSoTheIdStepCannotOverflow() {
        // SDK 35 (34 and above) draws from ThreadLocalRandom.
        assertTrue(RandomSource.provider instanceof SystemRandomProvider);
        for (int i = 0; i < 10000; i++) {
            int value = RandomSource.defaultInt.nextPositiveInt();
            assertTrue(value >= 0 && value < 0x7FFF0000);
            assertTrue(value + 65536 > 0);
        }
        // Below 34 each thread keeps its own generator.
        ThreadLocalRandomProvider holder = new ThreadLocalRandomProvider();
        assertSame(holder.random(), holder.random());
        // As the step of a sequence (FunctionTransformer kind 0), every id, the seed too, is 65536 or more.
        for (int n = 0; n < 20; n++) {
            Iterator ids = new IteratorSequence(0, new FunctionTransformer(0)).iterator();
            for (int i = 0; i < 5; i++) {
                assertTrue((Integer) ids.next() >= 65536);
            }
        }
    }
}
