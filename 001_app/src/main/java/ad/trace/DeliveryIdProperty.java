/*
 * Reads the deliveryId field of an event passed as a plain Object; anything that is not an
 * AdTraceEvent throws ClassCastException.
 */
package ad.trace;

import kotlin.jvm.functions.Function1;

/** AdTraceEvent::deliveryId as a function. */
public final class DeliveryIdProperty implements Function1<Object, Object> {
    public static final DeliveryIdProperty INSTANCE = new DeliveryIdProperty();

    @Override
    public Object invoke(Object event) {
        return ((AdTraceEvent) event).deliveryId;
    }
}
