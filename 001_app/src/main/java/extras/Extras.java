package extras;

import java.util.LinkedHashMap;

/**
 * Key-value extras kept in insertion order; MutableExtras copies another one's entries.
 */
public abstract class Extras {

    public final LinkedHashMap map = new LinkedHashMap();

}
