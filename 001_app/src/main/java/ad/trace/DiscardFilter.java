package ad.trace;

import java.util.Set;
import kotlin.jvm.functions.Function1;

/**
 * The removeAll test of HealthEventQueue.discardEvents: kind 0 matches a queued event whose id is
 * in ids, any other kind a pending delivery whose event's id is.
 */
public final class DiscardFilter implements Function1<Object, Boolean> {
    public final Set ids;
    public final HealthEventQueue queue;
    public final int kind;

    public DiscardFilter(Set ids, HealthEventQueue queue, int kind) {
        this.ids = ids;
        this.queue = queue;
        this.kind = kind;
    }

    @Override
    public Boolean invoke(Object item) {
        Object event = kind == 0 ? item : ((ReliableHealthDelivery) item).event;
        return ids.contains(EventIdProperty.INSTANCE.invoke(event));
    }
}
