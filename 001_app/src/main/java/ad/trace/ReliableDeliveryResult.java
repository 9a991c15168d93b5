package ad.trace;

import java.util.Collections;
import java.util.Set;

/** What one post of events came to: delivered, or not, with the ids the server refused. */
public final class ReliableDeliveryResult {
    public final boolean delivered;
    public final Set<String> rejectedIds;

    public ReliableDeliveryResult(boolean delivered) {
        this(delivered, Collections.<String>emptySet());
    }

    public ReliableDeliveryResult(boolean delivered, Set<String> rejectedIds) {
        this.delivered = delivered;
        this.rejectedIds = rejectedIds;
    }
}
