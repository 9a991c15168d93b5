/*
 * Builds a mutable Extras whose map starts with every entry of another Extras, or of the empty
 * extras.
 */
package extras;

import kotlin.jvm.internal.Intrinsics;

public final class MutableExtras extends Extras {

    // Starts from the empty extras.
    public MutableExtras(int i) {
        this(EmptyExtras.empty);
    }

    public MutableExtras(Extras initialExtras) {
        super();

        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        map.putAll(initialExtras.map);
    }

}
