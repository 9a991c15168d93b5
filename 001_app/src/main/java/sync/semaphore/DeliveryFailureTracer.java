/*
 * One three-argument callback class that serves two roles, chosen by kind. Kind 0 wraps a
 * semaphore and releases one permit each time it is invoked, ignoring its arguments. Any other
 * kind wraps an AdTraceManager and turns a failed trace event, its reason and an attempt number
 * into a new health event of type ad_trace_health. The details of that event describe the
 * manager's health queue: outstanding events for the reason, the queue size and the age of the
 * oldest queued event. Each of the three figures is read under its own hold of the queue lock, so
 * they need not come from one instant.
 */
package sync.semaphore;

import ad.trace.AdTraceDetails;
import ad.trace.AdTraceEvent;
import ad.trace.AdTraceManager;
import ad.trace.CurrentTimeMillisFunction;
import ad.trace.EventTimeProperty;
import ad.trace.HealthEventQueue;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public final class DeliveryFailureTracer implements Function3 {
    /**
     * Selects the branch in invoke: 0 releases a permit, and any other value does health tracing.
     */
    public final int kind;
    /**
     * A SemaphoreBase when kind is 0, otherwise an AdTraceManager; the cast in invoke fails if the
     * two disagree.
     */
    public final Object payload;

    @Override
    public final Object invoke(Object arg1, Object arg2, Object arg3) {
        switch (kind) {
            case 0: {
                // Cancellation handler: gives the permit back.
                SemaphoreBase semaphore = (SemaphoreBase) payload;
                semaphore.release();
                return Unit.INSTANCE;
            }
            default: {
                AdTraceManager manager = (AdTraceManager) payload;
                String reason = (String) arg1;
                Long attempt = (Long) arg2;
                AdTraceEvent failedEvent = (AdTraceEvent) arg3;
                Object result = null;
                // Without a failed event there is nothing to copy, so null is returned and no
                // queue is read.
                if (failedEvent != null) {
                    String eventId = UUID.randomUUID().toString();
                    long currentTimeMillis = System.currentTimeMillis();

                    // Events of this reason still outstanding, never below zero.
                    HealthEventQueue reasonQueue = manager.healthQueue;
                    long oldestAge;
                    long pending;
                    synchronized (reasonQueue.lock) {
                        Long total = (Long) reasonQueue.counts.get(reason);
                        oldestAge = 0L;
                        long totalValue = total != null ? total.longValue() : 0L;
                        Long reported = (Long) reasonQueue.throughCounts.get(reason);
                        // Example: 5 counted and 7 reported for the reason gives -2, which the
                        // next check turns into 0.
                        pending = totalValue - (reported != null ? reported.longValue() : 0L);
                        if (pending < 0L) {
                            pending = 0L;
                        }
                    }
                    Long pendingCount = pending;

                    HealthEventQueue sizeQueue = manager.healthQueue;
                    int size;
                    synchronized (sizeQueue.lock) {
                        size = sizeQueue.queue.size();
                    }
                    Integer queueSize = size;

                    // Age of the oldest queued event, zero when the queue is empty.
                    HealthEventQueue ageQueue = manager.healthQueue;
                    // Finds the smallest event time by a linear scan; on ties the first one found
                    // is kept.
                    synchronized (ageQueue.lock) {
                        ArrayList events = ageQueue.queue;
                        EventTimeProperty eventTime = EventTimeProperty.INSTANCE;
                        Iterator iterator = events.iterator();
                        Object oldestTime = null;
                        if (iterator.hasNext()) {
                            Comparable min = (Comparable) eventTime.invoke(iterator.next());
                            oldestTime = min;
                            while (iterator.hasNext()) {
                                Comparable next = (Comparable) eventTime.invoke(iterator.next());
                                if (min.compareTo(next) > 0) {
                                    min = next;
                                    oldestTime = min;
                                }
                            }
                        }
                        Number oldest = (Long) oldestTime;
                        if (oldest != null) {
                            long oldestValue = oldest.longValue();
                            // With queued times 1000, 400 and 700 and a clock reading of 1500, the
                            // minimum is 400 and the age is 1100.
                            long age = ((Number) CurrentTimeMillisFunction.INSTANCE.invoke()).longValue() - oldestValue;
                            // A negative age, which comes from a clock reading earlier than the
                            // oldest event, leaves the age at the 0 set in the first locked block.
                            if (age >= 0L) {
                                oldestAge = age;
                            }
                        }
                    }
                    Long oldestAgeValue = oldestAge;

                    // Only the attempt and the three queue figures are filled in; the remaining
                    // fields stay null.
                    AdTraceDetails details = new AdTraceDetails(null, null, null, null, attempt, pendingCount, queueSize, oldestAgeValue, null, 271);
                    String deliveryId = failedEvent.deliveryId;
                    String attemptId = failedEvent.attemptId;
                    String appId = failedEvent.appId;
                    String producer = failedEvent.producer;
                    String hostVersion = failedEvent.hostVersion;
                    String mainPluginVersion = failedEvent.mainPluginVersion;
                    String adPluginVersion = failedEvent.adPluginVersion;
                    // Delivery, attempt, app, producer and the three versions are copied
                    // from the failed event; the reason becomes the failure reason.
                    result = new AdTraceEvent(eventId, deliveryId, attemptId, appId, "ad_trace_health", producer, currentTimeMillis, null, "failure", reason, hostVersion, mainPluginVersion,
                            adPluginVersion, null, null, null, null, null, null, 2, details);
                }
                return result;
            }
        }
    }

    public DeliveryFailureTracer(int i, Object obj) {
        this.kind = i;
        this.payload = obj;
    }
}
