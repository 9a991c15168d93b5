/*
 * Reads eventTime from an event given as Object, boxed as a Long; a non-event throws
 * ClassCastException.
 */
package ad.trace;

import kotlin.jvm.functions.Function1;

/** AdTraceEvent::eventTime as a function (a Long). */
public final class EventTimeProperty implements Function1<Object, Object> {
    public static final EventTimeProperty INSTANCE = new EventTimeProperty();

    @Override
    public Object invoke(Object event) {
        return ((AdTraceEvent) event).eventTime;
    }
}
