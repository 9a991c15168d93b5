package app.text;

import static org.junit.Assert.assertEquals;

import app.sequences.IterableWrapper;
import java.util.ArrayList;
import java.util.List;
import kotlin.Pair;
import org.junit.Test;

public class RangeMatchIteratorTest {

    /** The ranges between the delimiters, as split() walks them through IterableWrapper kind 0. */
    private static List<String> ranges(String text, String delimiter) {
        MatchInput input = new MatchInput(text, (t, from) -> {
            int at = t.toString().indexOf(delimiter, from);
            return at < 0 ? null : new Pair<>(at, delimiter.length());
        });
        List<String> out = new ArrayList<>();
        for (Object range : new IterableWrapper(0, input)) {
            out.add(range.toString());
        }
        return out;
    }

    @Test
    public void splitsBetweenDelimitersKeepingEmptyPieces() {
        // "a", "b", the empty piece between ",,", "c".
        assertEquals(List.of("0..0", "2..2", "4..3", "5..5"), ranges("a,b,,c", ","));
        // An empty delimiter matches before each character and at the end, each char its own range.
        assertEquals(List.of("0..-1", "0..0", "1..1", "2..2", "3..2"), ranges("abc", ""));
        // No delimiter: the whole text, once; empty text: one empty range.
        assertEquals(List.of("0..2"), ranges("abc", ";"));
        assertEquals(List.of("0..-1"), ranges("", ","));
    }
}
