/*
 * Supplies the Random held in its RandomHolder, the provider chosen below SDK 34.
 */
package random.core;

import java.util.Random;

public final class ThreadLocalRandomProvider extends RandomProvider {
    public final RandomHolder holder = new RandomHolder();

    @Override
    public final Random random() {
        return (Random) holder.get();
    }
}
