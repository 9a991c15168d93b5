package ad.trace;

import kotlin.jvm.functions.Function0;

/** The clock of the health queue: System.currentTimeMillis as a Long. */
public final class CurrentTimeMillisFunction implements Function0<Object> {
    public static final CurrentTimeMillisFunction INSTANCE = new CurrentTimeMillisFunction();

    @Override
    public Object invoke() {
        return System.currentTimeMillis();
    }
}
