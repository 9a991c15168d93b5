package ad.trace;

import app.sequences.FunctionTransformer;
import app.tasks.EventValidationTask;
import app.util.AdLogger;
import storage.FileStore;
import sync.semaphore.DeliveryFailureTracer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Owns the persisted health queue of ad trace events and delivers it to /ad/trace/events.
 */
public final class AdTraceManager {
    /** A failed post waits 1 s, doubling per retry, at most 5 minutes (the queue's clamp). */
    private static final long MAX_BACKOFF_MS = 300000L;
    private static final ScheduledExecutorService FLUSHER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ad-trace-flush");
        thread.setDaemon(true);
        return thread;
    });
    private static AdTraceManager instance;
    public final HealthEventQueue healthQueue;

    public AdTraceManager(File file) {
        FunctionTransformer dispatcher = new FunctionTransformer(14);
        healthQueue = new HealthEventQueue(new FileStore(file), AdTraceEventSerializer.INSTANCE, dispatcher,
                new EventValidationTask(null, 2), new DeliveryFailureTracer(1, this), dispatcher);
        // What an earlier manager left in the file goes out when its saved backoff ends.
        if (!healthQueue.queue.isEmpty() || !healthQueue.pending.isEmpty()) {
            FLUSHER.schedule(this::flush, Math.max(0L, healthQueue.savedAt - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
        }
    }

    /** The manager over the app's files dir, made on first use. */
    public static synchronized AdTraceManager getInstance() {
        if (instance == null) {
            instance = new AdTraceManager(new File(AdLogger.getContext().getFilesDir(), "ad_trace_events.json"));
        }
        return instance;
    }

    /** Queues the event (deduped by id) and flushes in the background; false if it was not stored. */
    public boolean report(AdTraceEvent event) {
        boolean saved = healthQueue.enqueue(event, true);
        FLUSHER.execute(this::flush);
        return saved;
    }

    /**
     * Posts the queued events and the pending health deliveries once, unless another flush runs or
     * the retry time (savedAt) has not come. The posted events stay pinned against eviction until
     * the answer is in. Returns whether they were delivered.
     */
    public boolean flush() {
        HealthEventQueue queue = healthQueue;
        if (!queue.flushing.compareAndSet(false, true)) {
            return false;
        }
        boolean again = false;
        try {
            List<AdTraceEvent> batch = new ArrayList<>();
            List<ReliableHealthDelivery> deliveries;
            Set<String> ids = new HashSet<>();
            synchronized (queue.lock) {
                if (System.currentTimeMillis() < queue.savedAt) {
                    return false;
                }
                queue.collectDeliveries();
                deliveries = new ArrayList<ReliableHealthDelivery>(queue.pending);
                batch.addAll(queue.queue);
                for (ReliableHealthDelivery delivery : deliveries) {
                    batch.add((AdTraceEvent) delivery.event);
                }
                if (batch.isEmpty()) {
                    return true;
                }
                for (AdTraceEvent event : batch) {
                    ids.add(event.eventId);
                }
                queue.pinnedReasons = ids;
            }
            ReliableDeliveryResult result;
            try {
                result = (ReliableDeliveryResult) queue.dispatcher.invoke(batch);
            } catch (RuntimeException e) {
                AdLogger.log("ad trace delivery failed: " + e);
                result = new ReliableDeliveryResult(false);
            }
            synchronized (queue.lock) {
                queue.pinnedReasons = kotlin.collections.SetsKt.emptySet();
                if (result.delivered) {
                    queue.queue.removeIf(event -> ids.contains(((AdTraceEvent) event).eventId));
                    for (ReliableHealthDelivery delivery : deliveries) {
                        Long through = (Long) queue.throughCounts.get(delivery.reason);
                        queue.throughCounts.put(delivery.reason, Math.max(through != null ? through : 0L, delivery.through));
                    }
                    queue.pending.removeAll(deliveries);
                    queue.retries = 0;
                    queue.savedAt = 0L;
                    queue.persist();
                } else if (!result.rejectedIds.isEmpty()) {
                    int before = queue.queue.size() + queue.pending.size();
                    queue.discardEvents(batch, result.rejectedIds);
                    // What the refusal left goes out again at once, if the discard took anything.
                    int left = queue.queue.size() + queue.pending.size();
                    again = left > 0 && left < before;
                } else {
                    queue.retries = Math.min(queue.retries + 1, 20);
                    long backoff = Math.min(MAX_BACKOFF_MS, 1000L << (queue.retries - 1));
                    queue.savedAt = System.currentTimeMillis() + backoff;
                    queue.persist();
                    // What is still queued goes out when the wait is over, without waiting for a
                    // new report.
                    FLUSHER.schedule(this::flush, backoff, TimeUnit.MILLISECONDS);
                }
                return result.delivered;
            }
        } finally {
            queue.flushing.set(false);
            if (again) {
                FLUSHER.execute(this::flush);
            }
        }
    }
}
