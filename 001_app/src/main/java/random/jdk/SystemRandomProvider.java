package random.jdk;

import O0.i_2;

import random.core.RandomProvider;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class SystemRandomProvider extends RandomProvider {

    @Override
    public final Random random() {
        // Each calling thread gets its own generator, so no instance is shared between threads.
        ThreadLocalRandom random = ThreadLocalRandom.current();

        i_2.d(random, "current(...)");
        return random;
    }
}
