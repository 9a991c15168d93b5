/*
 * Holds one stored state of the health event queue, generic in the event type T. The shorter
 * constructor stamps format version 2, so snapshots built in code carry it; the full constructor
 * takes whatever version a decoded snapshot holds. Because T is generic, the Companion builds a
 * SnapshotDataSerializer only from a supplied event serializer.
 */
package ad.trace;

import java.util.List;
import java.util.Map;

/**
 * What HealthEventQueue stores (format version 2): the queued events, the counters and the
 * reported marks per reason, the pending health deliveries, the dedupe and seen marks with their
 * times, and the retry state.
 */
public final class SnapshotData<T> {
    public static final Companion Companion = new Companion();
    public final int version;
    public final List<T> events;
    public final Map<String, Long> counts;
    public final Map<String, Long> throughCounts;
    public final List<ReliableHealthDelivery<T>> pending;
    public final Map<String, Long> recentEvents;
    public final int retries;
    public final long savedAt;
    public final Map<String, Long> seenEvents;

    public SnapshotData(List<T> events, Map<String, Long> counts, Map<String, Long> throughCounts, List<ReliableHealthDelivery<T>> pending, Map<String, Long> recentEvents, int retries, long savedAt, Map<String, Long> seenEvents) {
        // Fills version with 2 and forwards every other argument unchanged.
        this(2, events, counts, throughCounts, pending, recentEvents, retries, savedAt, seenEvents);
    }

    public SnapshotData(int version, List<T> events, Map<String, Long> counts, Map<String, Long> throughCounts, List<ReliableHealthDelivery<T>> pending, Map<String, Long> recentEvents, int retries, long savedAt, Map<String, Long> seenEvents) {
        this.version = version;
        this.events = events;
        this.counts = counts;
        this.throughCounts = throughCounts;
        this.pending = pending;
        this.recentEvents = recentEvents;
        this.retries = retries;
        this.savedAt = savedAt;
        this.seenEvents = seenEvents;
    }

    public static final class Companion {
        public <T> kotlinx.serialization.KSerializer<SnapshotData<T>> serializer(kotlinx.serialization.KSerializer<T> typeSerial0) {
            // A null event serializer is rejected here before any serializer is built.
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(typeSerial0, "typeSerial0");
            return new SnapshotDataSerializer<>(typeSerial0);
        }
    }
}
