package authority;

import com.fenmero.shadow.black.BlackShadow;

/** Authority of the slot's provider ({@link com.fenmero.shadow.black.SlotProvider}), one per slot. */
public final class SlotAuthority {
    private SlotAuthority() {
    }

    public static String authFor(int slot) {
        return BlackShadow.getHostPackageName() + ".shadow.slot" + slot;
    }
}
