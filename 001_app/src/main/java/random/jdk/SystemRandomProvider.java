/*
 * Supplies the calling thread's ThreadLocalRandom, so each thread uses its own generator and calls
 * need no shared locking.
 */
package random.jdk;

import kotlin.jvm.internal.Intrinsics;

import random.core.RandomProvider;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class SystemRandomProvider extends RandomProvider {

    @Override
    public final Random random() {
        ThreadLocalRandom random = ThreadLocalRandom.current();

        Intrinsics.checkNotNullExpressionValue(random, "current(...)");
        return random;
    }
}
