package extras;

import O0.i_2;

import R.l_2;

import java.util.LinkedHashMap;

public final class MutableExtras extends l_2 {

    // Starts from the empty extras.
    public MutableExtras(int i) {
        this(EmptyExtras.empty);
    }

    /**
     * Starts with every entry of initialExtras, in that map's iteration order.
     */
    public MutableExtras(l_2 initialExtras) {
        super();

        i_2.e(initialExtras, "initialExtras");
        ((LinkedHashMap) a).putAll((LinkedHashMap) initialExtras.a);
    }

}
