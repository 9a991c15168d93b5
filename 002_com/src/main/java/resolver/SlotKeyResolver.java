package resolver;

import java.util.Map;

/** Reverse lookup of the slot assignment: the plug-in key a slot is given to. */
public final class SlotKeyResolver {
    private SlotKeyResolver() {
    }

    public static String resolve(Map<String, Integer> slotAssign, int slot) {
        for (Map.Entry<String, Integer> e : slotAssign.entrySet()) {
            if (e.getValue() != null && e.getValue() == slot) return e.getKey();
        }
        return null;
    }
}
