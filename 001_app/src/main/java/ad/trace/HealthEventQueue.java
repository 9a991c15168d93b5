/*
 * Keeps a disk-backed queue of validated events together with per-reason counters, pending
 * per-reason health deliveries, and two id-to-time maps: one for dedupe and one for marking
 * delivery ids as seen. The constructor reloads state from the store's file. It accepts either a
 * bare JSON list of events or a version-2 snapshot, filters every restored part, then prunes and
 * writes a fresh snapshot. enqueue, discardEvents and collectDeliveries change the in-memory
 * state, and enqueue and discardEvents then call persist. persist encodes the whole state as one
 * snapshot and counts any write failure. prune applies the age and size limits, and it runs on
 * load and on each valid enqueue.
 */
package ad.trace;

import app.sequences.FunctionTransformer;
import app.tasks.EventValidationTask;
import app.util.JsonCodec;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import storage.FileStore;
import sync.semaphore.DeliveryFailureTracer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class HealthEventQueue {
	/**
	 * Counter reasons accepted on restore and visited by collectDeliveries; its size also bounds
	 * how many pending deliveries are restored.
	 */
	public static final List knownReasons = CollectionsKt.listOf(new String[]{"queue_capacity", "retention", "invalid_event",
			"invalid_snapshot", "persistence"});
	/**
	 * One week in milliseconds (7 × 86,400,000). Queue events, recentEvents entries and restored
	 * seenEvents entries older than this are dropped.
	 */
	private static final long WEEK_MS = 604800000L;
	/**
	 * Five minutes; a restored savedAt is clamped to at most CurrentTimeMillisFunction's value
	 * plus this.
	 */
	private static final long SKEW_MS = 300000L;
	/**
	 * Size cap for recentEvents and seenEvents, which lose their earliest-inserted keys first; the
	 * queue uses its own limit of 1000.
	 */
	private static final int MAX_RETAINED_ITEMS = 10000;
	public final FileStore store;
	public final KSerializer serializer;
	public final EventValidationTask codec;
	public final DeliveryFailureTracer reporter;
	public final FunctionTransformer dispatcher;
	public final Object lock;
	public final AtomicBoolean flushing;
	/**
	 * Validated events in arrival order; index 0 is the oldest and is the first candidate dropped
	 * for capacity.
	 */
	public final ArrayList queue;
	/**
	 * Per-reason running totals, which saturate at Long.MAX_VALUE in incrementCounter.
	 */
	public final LinkedHashMap counts;
	/**
	 * Per-reason totals that collectDeliveries compares against counts; a reason is reported only
	 * when counts is higher.
	 */
	public final LinkedHashMap throughCounts;
	/**
	 * Deliveries built by collectDeliveries, at most one per reason, each recording the count at
	 * the time it was built.
	 */
	public final ArrayList pending;
	/**
	 * Event id mapped to the time it was enqueued with dedupe; an id present here makes a later
	 * dedupe enqueue succeed without queuing.
	 */
	public final LinkedHashMap recentEvents;
	/**
	 * Delivery id mapped to the time it was marked; an event whose delivery id is a key here is
	 * not new and cannot become lastEvent.
	 */
	public final LinkedHashMap seenEvents;
	/**
	 * Events whose id is in this set are never dropped by prune or by the capacity check in
	 * enqueue.
	 */
	public Set pinnedReasons;
	public final KSerializer snapshotSerializer;
	/**
	 * Restored from the snapshot capped at 20, and reset to 0 by discardEvents.
	 */
	public int retries;
	public long savedAt;
	/**
	 * Most recent known event whose delivery id is not in seenEvents; it is offered to the
	 * reporter in collectDeliveries.
	 */
	public Object lastEvent;

	/**
	 * Failures never escape the constructor. A read failure counts once under persistence, and a
	 * decode or validation failure wipes restored state and counts once under invalid_snapshot.
	 * Only serializer is null-checked; the other collaborators are used without guards.
	 */
	public HealthEventQueue(FileStore store, KSerializer serializer, FunctionTransformer transformer,
			EventValidationTask codec, DeliveryFailureTracer reporter, FunctionTransformer dispatcher) {
		Intrinsics.checkNotNullParameter(serializer, "serializer");
		this.store = store;
		this.serializer = serializer;
		this.codec = codec;
		this.reporter = reporter;
		this.dispatcher = dispatcher;
		lock = new Object();
		flushing = new AtomicBoolean(false);
		queue = new ArrayList<>();
		counts = new LinkedHashMap<>();
		throughCounts = new LinkedHashMap<>();
		pending = new ArrayList<>();
		recentEvents = new LinkedHashMap<>();
		seenEvents = new LinkedHashMap<>();
		pinnedReasons = SetsKt.emptySet();
		snapshotSerializer = SnapshotData.Companion.serializer(serializer);
		Object stored;
		try {
			File file = (File) store.file;
			// A missing file yields null text, so a fresh queue starts empty and no counter
			// changes.
			if (file.exists()) {
				stored = FilesKt.readText(file, Charsets.UTF_8);
			} else {
				stored = null;
			}
		} catch (Throwable t) {
			stored = ResultKt.createFailure(t);
		}
		if (stored instanceof Result.Failure) {
			incrementCounter("persistence", 1L);
		}
		String text = (String) (stored instanceof Result.Failure ? null : stored);
		if (text != null) {
			Object result;
			try {
				// Skip leading whitespace before looking at the format
				int length = text.length();
				int start = 0;
				CharSequence trimmed;
				while (true) {
					if (start >= length) {
						trimmed = "";
						break;
					}
					if (!CharsKt.isWhitespace(text.charAt(start))) {
						trimmed = text.subSequence(start, text.length());
						break;
					}
					start++;
				}
				// Only the first non-whitespace character picks the format: "  [{...}]" takes the
				// list path and "{...}" takes the snapshot path.
				if (StringsKt.startsWith(trimmed.toString(), "[", false)) {
					// Older format: a bare list of events
					appendEvents((List) JsonCodec.decode(BuiltinSerializersKt.ListSerializer(serializer), text));
				} else {
					SnapshotData data = (SnapshotData) JsonCodec.decode(snapshotSerializer, text);
					// Any version other than 2 throws here, and the catch below turns that into a
					// full reset.
					if (data.version != 2) {
						throw new IllegalStateException("Check failed.");
					}
					Map restoredCounts = new LinkedHashMap<>();
					// Unknown reasons and negative totals are skipped one by one rather than
					// failing the whole restore.
					for (Map.Entry entry : (Set<Map.Entry>) data.counts.entrySet()) {
						if (knownReasons.contains(entry.getKey()) && ((Number) entry.getValue()).longValue() >= 0L) {
							restoredCounts.put(entry.getKey(), entry.getValue());
						}
					}
					counts.putAll(restoredCounts);
					Map restoredThroughCounts = new LinkedHashMap<>();
					for (Map.Entry entry : (Set<Map.Entry>) data.throughCounts.entrySet()) {
						if (knownReasons.contains(entry.getKey()) && ((Number) entry.getValue()).longValue() >= 0L) {
							restoredThroughCounts.put(entry.getKey(), entry.getValue());
						}
					}
					throughCounts.putAll(restoredThroughCounts);
					Map restoredSeen = new LinkedHashMap<>();
					for (Map.Entry entry : (Set<Map.Entry>) data.seenEvents.entrySet()) {
						// Keys must be 1 to 256 characters long, values non-negative and no more
						// than a week old; for example, an entry 8 days old is dropped.
						int keyLength = ((String) entry.getKey()).length();
						if (1 <= keyLength && keyLength < 257 && ((Number) entry.getValue()).longValue() >= 0L
								&& ((Number) CurrentTimeMillisFunction.INSTANCE.invoke()).longValue()
								- ((Number) entry.getValue()).longValue() <= WEEK_MS) {
							restoredSeen.put(entry.getKey(), entry.getValue());
						}
					}
					seenEvents.putAll(restoredSeen);
					// Snapshot events pass through codec again; rejected ones count as
					// invalid_event instead of aborting the load.
					appendEvents(data.events);
					ArrayList known = new ArrayList<>();
					for (Object item : data.pending) {
						ReliableHealthDelivery delivery = (ReliableHealthDelivery) item;
						if (knownReasons.contains(delivery.reason) && delivery.through >= 0L) {
							known.add(item);
						}
					}
					// Keep only the first delivery per reason
					HashSet seenReasons = new HashSet<>();
					ArrayList distinct = new ArrayList<>();
					int knownSize = known.size();
					for (int index = 0; index < knownSize; index++) {
						Object item = known.get(index);
						if (seenReasons.add(((ReliableHealthDelivery) item).reason)) {
							distinct.add(item);
						}
					}
					// After keeping one delivery per known reason there can be at most
					// knownReasons.size() entries, so take is a second bound of five.
					Iterable limited = CollectionsKt.take(distinct, knownReasons.size());
					ArrayList restoredPending = new ArrayList<>();
					for (ReliableHealthDelivery delivery : (Iterable<ReliableHealthDelivery>) limited) {
						// Each restored delivery's event is re-validated; a rejected event drops
						// that delivery instead of failing the load.
						Object event = codec.invoke(delivery.event);
						ReliableHealthDelivery restored;
						if (event != null) {
							restored = new ReliableHealthDelivery<>(delivery.reason, delivery.through, event);
						} else {
							restored = null;
						}
						if (restored != null) {
							restoredPending.add(restored);
						}
					}
					pending.addAll(restoredPending);
					Map restoredRecent = new LinkedHashMap<>();
					for (Map.Entry entry : (Set<Map.Entry>) data.recentEvents.entrySet()) {
						if (((Number) CurrentTimeMillisFunction.INSTANCE.invoke()).longValue()
								- ((Number) entry.getValue()).longValue() <= WEEK_MS) {
							restoredRecent.put(entry.getKey(), entry.getValue());
						}
					}
					recentEvents.putAll(restoredRecent);
					// A stored 35 becomes 20; values at or below 20 are kept as they are.
					retries = RangesKt.coerceAtMost(data.retries, 20);
					long storedSavedAt = data.savedAt;
					long latestAllowed = ((Number) CurrentTimeMillisFunction.INSTANCE.invoke()).longValue() + SKEW_MS;
					// A savedAt more than SKEW_MS in the future is pulled back to now plus
					// SKEW_MS; past values are kept.
					savedAt = storedSavedAt > latestAllowed ? latestAllowed : storedSavedAt;
					ArrayList pendingEvents = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pending, 10));
					int pendingSize = pending.size();
					for (int index = 0; index < pendingSize; index++) {
						pendingEvents.add(((ReliableHealthDelivery) pending.get(index)).event);
					}
					// Searches backwards over queue followed by pending events, so the newest
					// pending event not in seenEvents is preferred over queued ones.
					List candidates = CollectionsKt.plus(queue, pendingEvents);
					ListIterator iterator = candidates.listIterator(candidates.size());
					Object newest = null;
					while (iterator.hasPrevious()) {
						Object candidate = iterator.previous();
						if (isNewEvent(candidate)) {
							newest = candidate;
							break;
						}
					}
					lastEvent = newest;
				}
				result = Unit.INSTANCE;
			} catch (Throwable t) {
				result = ResultKt.createFailure(t);
			}
			// Any failure while restoring wipes all restored collections, the last event, retries and
			// savedAt so no half-loaded state remains.
			if (result instanceof Result.Failure) {
				queue.clear();
				counts.clear();
				throughCounts.clear();
				pending.clear();
				recentEvents.clear();
				seenEvents.clear();
				lastEvent = null;
				retries = 0;
				savedAt = 0L;
				incrementCounter("invalid_snapshot", 1L);
			}
		}
		// These run after a fresh start or a reset too, so a snapshot that failed to restore is
		// overwritten once the write succeeds.
		prune();
		persist();
	}

	/**
	 * True when the value's delivery id has no mark in seenEvents; discardEvents is what adds
	 * those marks.
	 */
	public final boolean isNewEvent(Object value) {
		Object deliveryId = DeliveryIdProperty.INSTANCE.invoke(value);
		return !seenEvents.containsKey(deliveryId);
	}

	/**
	 * The whole body runs under lock. The result is true only when a recent dedupe mark already
	 * covers the event or a snapshot containing it was written. Invalid events, a queue full of
	 * pinned events, and failed writes all return false.
	 */
	public final boolean enqueue(AdTraceEvent value, boolean dedupe) {
		boolean saved;
		synchronized (lock) {
			Object event = codec.invoke(value);
			saved = false;
			if (event == null) {
				incrementCounter("invalid_event", 1L);
				persist();
			} else {
				// lastEvent moves forward even if the event is then deduped or refused.
				if (isNewEvent(event)) {
					lastEvent = event;
				}
				prune();
				String id = (String) EventIdProperty.INSTANCE.invoke(event);
				// A recent dedupe mark counts as success without touching the queue or the store.
				if (dedupe && recentEvents.containsKey(id)) {
					saved = true;
				} else {
					boolean queued = false;
					int size = queue.size();
					for (int index = 0; index < size; index++) {
						if (Intrinsics.areEqual(EventIdProperty.INSTANCE.invoke(queue.get(index)), id)) {
							queued = true;
							break;
						}
					}
					if (queued) {
						// Already queued: only refresh the dedupe mark and persist
						if (dedupe) {
							recentEvents.put(id, CurrentTimeMillisFunction.INSTANCE.invoke());
						}
						saved = persist();
						// The mark is rolled back when the write fails, so a retry is not silently
						// swallowed by dedupe.
						if (!saved && dedupe) {
							recentEvents.remove(id);
						}
					} else {
						boolean accepted = true;
						// At 1000 or more, the oldest unpinned event makes room; for example, with
						// 1000 queued and index 0 unpinned, index 0 goes and the new event becomes
						// the 1000th. queue_capacity counts whether or not room was found.
						if (queue.size() >= 1000) {
							int drop = -1;
							int queueSize = queue.size();
							for (int index = 0; index < queueSize; index++) {
								if (!pinnedReasons.contains(EventIdProperty.INSTANCE.invoke(queue.get(index)))) {
									drop = index;
									break;
								}
							}
							if (drop >= 0) {
								recentEvents.remove(EventIdProperty.INSTANCE.invoke(queue.remove(drop)));
							}
							incrementCounter("queue_capacity", 1L);
							// Every queued event is pinned, so the new event is refused and only
							// the bumped counter is saved.
							if (drop < 0) {
								persist();
								accepted = false;
							}
						}
						if (accepted) {
							queue.add(event);
							if (dedupe) {
								recentEvents.put(id, CurrentTimeMillisFunction.INSTANCE.invoke());
							}
							saved = persist();
							if (!saved && dedupe) {
								recentEvents.remove(id);
							}
						}
					}
				}
			}
		}
		return saved;
	}

	/**
	 * A missing reason starts at 0 and the sum saturates: current = Long.MAX_VALUE - 3 plus 5
	 * gives Long.MAX_VALUE. Nothing is persisted here; callers do that.
	 */
	public final void incrementCounter(String reason, long value) {
		LinkedHashMap counts = this.counts;
		Long stored = (Long) counts.get(reason);
		long current;
		if (stored != null) {
			current = stored;
		} else {
			current = 0L;
		}
		counts.put(reason, Long.MAX_VALUE - current >= value ? current + value : Long.MAX_VALUE);
	}

	/**
	 * For each known reason with count above through and no pending delivery yet, asks the
	 * reporter for a report and adds it as a delivery recording the current count. Only in-memory
	 * state changes.
	 */
	public final void collectDeliveries() {
		reasons: for (String reason : (List<String>) knownReasons) {
			Long storedCount = (Long) counts.get(reason);
			long count = storedCount != null ? storedCount : 0L;
			Long storedThrough = (Long) throughCounts.get(reason);
			long through = storedThrough != null ? storedThrough : 0L;
			if (count > through) {
				int size = pending.size();
				for (int index = 0; index < size; index++) {
					if (Intrinsics.areEqual(((ReliableHealthDelivery) pending.get(index)).reason, reason)) {
						continue reasons;
					}
				}
				// These two reasons get a null delta; the others get count - through, e.g. 7 - 4 =
				// 3.
				boolean uncounted = SetsKt.setOf(new String[]{"invalid_snapshot", "persistence"}).contains(reason);
				Object latest = null;
				Long delta = uncounted ? null : Long.valueOf(count - through);
				Object last = lastEvent;
				if (last != null && isNewEvent(last)) {
					latest = last;
				}
				Object report = reporter.invoke(reason, delta, latest);
				// A null report, or one codec rejects, leaves the reason without a delivery, so a
				// later call tries again.
				if (report == null) {
					continue;
				}
				Object event = codec.invoke(report);
				if (event == null) {
					continue;
				}
				pending.add(new ReliableHealthDelivery(reason, count, event));
			}
		}
	}

	/**
	 * Every collection is copied into the snapshot, so the encoded data is one consistent view. A
	 * throw while encoding or writing counts as a failure. The persistence bump from a failed
	 * write is itself saved only by a later successful write.
	 */
	public final boolean persist() {
		SnapshotData snapshot = new SnapshotData<>(CollectionsKt.toMutableList(queue), MapsKt.toMutableMap(counts), MapsKt.toMutableMap(throughCounts),
				CollectionsKt.toMutableList(pending), MapsKt.toMutableMap(recentEvents), retries, savedAt, MapsKt.toMutableMap(seenEvents));
		Object result;
		try {
			KSerializer snapshotSerializer = this.snapshotSerializer;
			Intrinsics.checkNotNullParameter(snapshotSerializer, "serializer");
			result = store.write(JsonCodec.json.encodeToString(snapshotSerializer, snapshot));
		} catch (Throwable t) {
			result = ResultKt.createFailure(t);
		}
		boolean saved = (Boolean) (result instanceof Result.Failure ? Boolean.FALSE : result);
		if (!saved) {
			incrementCounter("persistence", 1L);
		}
		return saved;
	}

	/**
	 * Events are added in order after validation. lastEvent is set only from the first new event
	 * when it is still null, unlike enqueue, which moves it forward.
	 */
	public final void appendEvents(List events) {
		for (Object raw : events) {
			Object event = codec.invoke(raw);
			if (event == null) {
				incrementCounter("invalid_event", 1L);
				continue;
			}
			queue.add(event);
			if (lastEvent == null && isNewEvent(event)) {
				lastEvent = event;
			}
		}
	}

	/**
	 * Marks the delivery ids of matching candidates as seen, removes the invalid ids from queue,
	 * pending and recentEvents, recomputes lastEvent, resets retries and savedAt, then persists.
	 * If the write fails, every touched field is restored from the backups taken first, leaving
	 * only the persistence counter changed.
	 */
	public final void discardEvents(List candidates, Set invalidIds) {
		List queueBackup = CollectionsKt.toMutableList(queue);
		List pendingBackup = CollectionsKt.toMutableList(pending);
		Map recentBackup = MapsKt.toMutableMap(recentEvents);
		Map seenBackup = MapsKt.toMutableMap(seenEvents);
		Map countsBackup = MapsKt.toMutableMap(counts);
		Object lastEventBackup = lastEvent;
		int retriesBackup = retries;
		long savedAtBackup = savedAt;
		ArrayList discarded = new ArrayList<>();
		for (Object candidate : candidates) {
			if (invalidIds.contains(EventIdProperty.INSTANCE.invoke(candidate))) {
				discarded.add(candidate);
			}
		}
		int discardedSize = discarded.size();
		for (int index = 0; index < discardedSize; index++) {
			seenEvents.put(DeliveryIdProperty.INSTANCE.invoke(discarded.get(index)), CurrentTimeMillisFunction.INSTANCE.invoke());
		}
		// Keeps seenEvents within MAX_RETAINED_ITEMS by removing the earliest-inserted keys.
		while (seenEvents.size() > MAX_RETAINED_ITEMS) {
			seenEvents.remove(CollectionsKt.first(seenEvents.keySet()));
		}
		CollectionsKt.removeAll(queue, new DiscardFilter(invalidIds, this, 0));
		CollectionsKt.removeAll(pending, new DiscardFilter(invalidIds, this, 1));
		for (Object id : invalidIds) {
			recentEvents.remove((String) id);
		}
		// Adds one per id in invalidIds, including ids that matched no event.
		incrementCounter("invalid_event", invalidIds.size());
		ArrayList pendingEvents = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pending, 10));
		int pendingSize = pending.size();
		for (int index = 0; index < pendingSize; index++) {
			pendingEvents.add(((ReliableHealthDelivery) pending.get(index)).event);
		}
		List remaining = CollectionsKt.plus(queue, pendingEvents);
		ListIterator iterator = remaining.listIterator(remaining.size());
		Object newest = null;
		while (iterator.hasPrevious()) {
			Object candidate = iterator.previous();
			if (isNewEvent(candidate)) {
				newest = candidate;
				break;
			}
		}
		lastEvent = newest;
		retries = 0;
		savedAt = 0L;
		if (!persist()) {
			queue.clear();
			queue.addAll(queueBackup);
			pending.clear();
			pending.addAll(pendingBackup);
			recentEvents.clear();
			recentEvents.putAll(recentBackup);
			seenEvents.clear();
			seenEvents.putAll(seenBackup);
			counts.clear();
			counts.putAll(countsBackup);
			incrementCounter("persistence", 1L);
			lastEvent = lastEventBackup;
			retries = retriesBackup;
			savedAt = savedAtBackup;
		}
	}

	/**
	 * Drops unpinned events more than a week old, counted as retention, then trims the queue to
	 * 1000 by removing the oldest unpinned events, each counted as queue_capacity. Removed events
	 * also lose their dedupe marks. recentEvents and seenEvents are then filtered and capped.
	 * Nothing is persisted here.
	 */
	public final void prune() {
		EventIdProperty idOf = EventIdProperty.INSTANCE;
		ArrayList expired = new ArrayList<>();
		int size = queue.size();
		for (int index = 0; index < size; index++) {
			Object event = queue.get(index);
			if (!pinnedReasons.contains(idOf.invoke(event))
					&& ((Number) CurrentTimeMillisFunction.INSTANCE.invoke()).longValue()
					- ((Number) EventTimeProperty.INSTANCE.invoke(event)).longValue() > WEEK_MS) {
				expired.add(event);
			}
		}
		queue.removeAll(CollectionsKt.toSet(expired));
		int expiredSize = expired.size();
		for (int index = 0; index < expiredSize; index++) {
			recentEvents.remove(idOf.invoke(expired.get(index)));
		}
		if (!expired.isEmpty()) {
			incrementCounter("retention", expired.size());
		}
		// Drop the oldest unpinned events while over capacity
		while (queue.size() > 1000) {
			int drop = -1;
			int queueSize = queue.size();
			for (int index = 0; index < queueSize; index++) {
				if (!pinnedReasons.contains(idOf.invoke(queue.get(index)))) {
					drop = index;
					break;
				}
			}
			// Everything left is pinned, so the queue may stay above 1000.
			if (drop < 0) {
				break;
			}
			recentEvents.remove(idOf.invoke(queue.remove(drop)));
			incrementCounter("queue_capacity", 1L);
		}
		// Entries matched by the predicate are removed before the size cap, and the cap then
		// removes the earliest-inserted keys.
		CollectionsKt.removeAll(recentEvents.entrySet(), new FunctionTransformer(this, 15));
		while (recentEvents.size() > MAX_RETAINED_ITEMS) {
			recentEvents.remove(CollectionsKt.first(recentEvents.keySet()));
		}
		CollectionsKt.removeAll(seenEvents.entrySet(), new FunctionTransformer(this, 16));
		while (seenEvents.size() > MAX_RETAINED_ITEMS) {
			seenEvents.remove(CollectionsKt.first(seenEvents.keySet()));
		}
	}
}
