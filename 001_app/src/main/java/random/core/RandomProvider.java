package random.core;

import java.util.Random;

/**
 * Hands out the java.util.Random that RandomSource draws from.
 */
public abstract class RandomProvider {

    public abstract Random random();

}
