package extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class MutableExtrasTest {

    @Test
    public void copyKeepsEntriesAndOrderAndIsIndependent() {
        assertTrue(new MutableExtras(0).a.isEmpty());
        MutableExtras source = new MutableExtras(0);
        source.a.put("b", 2);
        source.a.put("a", 1);
        MutableExtras copy = new MutableExtras(source);
        assertEquals(List.of("b", "a"), new ArrayList<>(copy.a.keySet()));
        copy.a.put("c", 3);
        assertEquals(2, source.a.size());
        assertTrue(EmptyExtras.empty.a.isEmpty());
    }
}
