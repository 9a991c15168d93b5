/*
 * Checks that MutableExtras starts empty, that its copy constructor keeps the source's insertion
 * order in a separate map later puts do not share, and that EmptyExtras.empty holds nothing.
 */
package extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class MutableExtrasTest {

    @Test
    public void copyKeepsEntriesAndOrderAndIsIndependent() {
        assertTrue(new MutableExtras(0).map.isEmpty());
        MutableExtras source = new MutableExtras(0);
        source.map.put("b", 2);
        source.map.put("a", 1);
        MutableExtras copy = new MutableExtras(source);
        assertEquals(List.of("b", "a"), new ArrayList<>(copy.map.keySet()));
        copy.map.put("c", 3);
        assertEquals(2, source.map.size());
        assertTrue(EmptyExtras.empty.map.isEmpty());
    }
}
