/*
 * Holds the process-wide random provider and default int source, both created once when the class
 * loads.
 */
package random.core;

import android.os.Build;

import random.jdk.SystemRandomProvider;

public abstract class RandomSource {

    public static final RandomProvider provider;

    static {
        Integer sdk = Build.VERSION.SDK_INT;
        // Below SDK 34 randomness comes from ThreadLocalRandomProvider, otherwise from
        // SystemRandomProvider; this block runs before defaultInt is created.
        provider = (sdk != null && sdk < 34)
                ? new ThreadLocalRandomProvider()
                : new SystemRandomProvider();
    }

    public static final PositiveIntSource defaultInt;
    static {
        defaultInt = new PositiveIntSource();
    }

    public RandomSource() {}

    public RandomSource(int i) {}

}
