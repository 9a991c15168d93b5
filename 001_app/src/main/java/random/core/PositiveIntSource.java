/*
 * Draws ints from 0 up to but excluding 0x7FFF0000, using whichever Random the shared provider
 * returns.
 */
package random.core;

import java.io.Serializable;
import java.util.Random;

public final class PositiveIntSource extends RandomSource implements Serializable {

    public final int nextPositiveInt() {
        Random r = provider.random();
        return r.nextInt(0x7FFF0000);
    }

    public PositiveIntSource() {
        super(0);
    }

}
