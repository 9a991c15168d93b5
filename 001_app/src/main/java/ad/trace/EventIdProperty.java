/*
 * Reads eventId from an event given as Object; DiscardFilter uses it to match events against its
 * id set.
 */
package ad.trace;

import kotlin.jvm.functions.Function1;

/** AdTraceEvent::eventId as a function. */
public final class EventIdProperty implements Function1<Object, Object> {
    public static final EventIdProperty INSTANCE = new EventIdProperty();

    @Override
    public Object invoke(Object event) {
        return ((AdTraceEvent) event).eventId;
    }
}
