/*
 * Exercises HealthEventQueue through AdTraceManager, with an events.json file in a temp directory
 * and a local AdServer that receives the posts. The tests cover storing the queue and its counters
 * across managers, delivery to /ad/trace/events with backoff, filtering of what is restored,
 * dedupe, capacity and retention rules, rollback when a save fails, and the AdTracer bridge. Each
 * new AdTraceManager(file) reads what the previous one saved, so a second manager is how a test
 * checks the file. The manager posts by itself, so tests poll with waitFor and match posts by
 * event id.
 */
package ad.trace

import ad.preload.AdTracer
import adserver.AdServer
import app.util.AdLogger
import app.util.JsonCodec
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HealthEventQueueTest {
    private val server = AdServer().start()
    private val dir = Files.createTempDirectory("trace").toFile()
    private val file = File(dir, "events.json")
    /**
     * Registered with the server so events of this delivery are accepted; a delivery the server
     * does not know is refused.
     */
    private val known = uuid().also { server.deliveries.add(it) }
    /**
     * 604800000 ms is 7 days; events and entries older than this plus one second are dropped in
     * the tests below.
     */
    private val week = 604800000L

    @Before
    fun setUp() {
        AdLogger.init(RuntimeEnvironment.getApplication())
        System.setProperty("hostlib.best_host", server.base)
        System.setProperty("hostlib.cf_host", server.base)
    }

    @After
    fun tearDown() {
        server.stop()
        dir.deleteRecursively()
    }

    /**
     * Queue entries are typed loosely here, hence the cast to AdTraceEvent.
     */
    private fun HealthEventQueue.ids() = queue.map { (it as AdTraceEvent).eventId }
    private fun sentEvents() = server.received.filter { it.path == "/ad/trace/events" }.map { it.body }

    /** The posts that carry [event]: a manager left by another test may post here too. */
    private fun sent(event: AdTraceEvent) = sentEvents().filter { it.contains(event.eventId) }

    /** Waits, at most 10 s, for what the manager does by itself. */
    private fun waitFor(done: () -> Boolean) {
        // Fails with "timed out" after 10 s and checks every 50 ms, leaving the manager's own
        // thread to act in between.
        val until = System.currentTimeMillis() + 10000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < until)
            Thread.sleep(50)
        }
    }

    @Test
    fun queueKeepsValidEventsInItsFileAndANewManagerDeliversThemWithAHealthReportWhenTheBackoffEnds() {
        val events = List(3) { traceEvent(delivery = known) }
        val first = AdTraceManager(file).healthQueue
        // The three valid events are accepted, while an event whose id is "bad" is refused and
        // counted as invalid_event.
        events.forEach { assertTrue(first.enqueue(it, true)) }
        assertFalse(first.enqueue(traceEvent(id = "bad"), true))
        // savedAt two seconds ahead, once persisted, is a backoff the next manager reads from the
        // file and has to wait out.
        first.savedAt = System.currentTimeMillis() + 2000
        first.persist()

        // The second manager restores the three events in order and the invalid_event count from
        // the file.
        val queue = AdTraceManager(file).healthQueue
        assertEquals(events, queue.queue)
        assertEquals(1L, queue.counts["invalid_event"])
        // Nothing is sent yet because the restored backoff has not ended.
        assertTrue(sent(events[0]).isEmpty())
        // With no report and no flush by hand, the events go out once the saved backoff is over.
        waitFor { synchronized(queue.lock) { queue.queue.isEmpty() } }
        assertTrue(System.currentTimeMillis() >= first.savedAt)
        // The three events and a health report with the invalid_event count go out together in a
        // single post.
        val body = sent(events[0]).single()
        events.forEach { assertTrue(body.contains(it.eventId)) }
        assertTrue(body.contains("\"ad_trace_health\"") && body.contains("\"invalid_event\""))
        // Every post carries app_id "app-1", the app id traceEvent gives each event.
        assertEquals(listOf("app-1"), server.received.map { it.query["app_id"] }.distinct())
        // Delivered: the queue is empty and the report's count is marked as through.
        assertTrue(queue.queue.isEmpty() && queue.pending.isEmpty())
        // The delivered report moves its count into throughCounts, and a third manager reads that
        // back from the file.
        assertEquals(1L, queue.throughCounts["invalid_event"])
        assertEquals(1L, AdTraceManager(file).healthQueue.throughCounts["invalid_event"])
    }

    @Test
    fun refusedIdsAreDiscardedAndAFailedPostBacksOff() {
        val manager = AdTraceManager(file)
        val queue = manager.healthQueue
        val good = traceEvent(delivery = known)
        val stranger = traceEvent(delivery = uuid())
        queue.enqueue(good, true)
        queue.enqueue(stranger, true)
        // flush returns false here although the post is made: the server refuses the event of the
        // unregistered delivery.
        assertFalse(manager.flush())
        assertEquals(1L, queue.counts["invalid_event"])
        assertTrue(queue.seenEvents.containsKey(stranger.deliveryId))
        // A refused id is recorded in seenEvents and counted as invalid_event, but it does not
        // count as a failed post, so retries stays 0.
        assertEquals(0, queue.retries)
        // The manager sends what is left at once, its health report built on the event still deliverable.
        waitFor { synchronized(queue.lock) { queue.queue.isEmpty() } && !queue.flushing.get() }
        val retry = sent(good).last()
        assertTrue(retry.contains(good.eventId) && !retry.contains(stranger.eventId))

        // From now on every post to the trace path fails.
        server.fail("/ad/trace/events")
        val late = traceEvent(delivery = known)
        queue.enqueue(late, true)
        val failedAt = System.currentTimeMillis()
        assertFalse(manager.flush())
        assertEquals(1, queue.retries)
        // The first wait is 1 s.
        assertTrue(queue.savedAt in failedAt + 1000..System.currentTimeMillis() + 1000)
        val posts = sent(late).size
        // During the wait a flush posts nothing, so the number of posts with late stays the same.
        assertFalse(manager.flush())
        assertEquals(posts, sent(late).size)
        // Once the wait is over, the queue goes out again by itself.
        server.clear()
        waitFor { synchronized(queue.lock) { queue.queue.isEmpty() } }
        assertTrue(sent(late).isNotEmpty())
    }

    @Test
    fun truncatedOrForeignSnapshotsResetTheQueue() {
        AdTraceManager(file).healthQueue.enqueue(traceEvent(), true)
        val valid = file.readText()
        // Two broken files: the valid text cut by 10 characters, and the same text with version 3.
        for (broken in listOf(valid.dropLast(10), valid.replace("\"version\":2", "\"version\":3"))) {
            file.writeText(broken)
            val queue = AdTraceManager(file).healthQueue
            // Either way the queue starts empty, the only count is invalid_snapshot 1, and the
            // file is saved again as version 2.
            assertTrue(queue.queue.isEmpty())
            assertEquals(mapOf("invalid_snapshot" to 1L), queue.counts)
            assertEquals(2, (JsonCodec.decode(queue.snapshotSerializer, file.readText()) as SnapshotData<*>).version)
        }
    }

    @Test
    fun snapshotRestoreFiltersWhatItReads() {
        val now = System.currentTimeMillis()
        val e = traceEvent()
        val ev = JsonCodec.json.encodeToString(AdTraceEventSerializer.INSTANCE, e)
        val health = JsonCodec.json.encodeToString(AdTraceEventSerializer.INSTANCE,
            traceEvent(attempt = null, name = "ad_trace_health", result = "failure", reason = "retention"))
        // A version 2 snapshot with entries that are kept and entries that must be dropped on
        // restore.
        file.writeText("""{"version":2,"events":[$ev],"counts":{"retention":4,"made_up":3,"persistence":-1},
            "throughCounts":{"retention":2},"pending":[{"reason":"retention","through":4,"event":$health},
            {"reason":"retention","through":3,"event":$health},{"reason":"other","through":1,"event":$health}],
            "recentEvents":{"${e.eventId}":$now,"old":${now - week - 1000}},"retries":50,"savedAt":${now + week},
            "seenEvents":{"fresh":$now,"stale":${now - week - 1000},"":$now}}""")
        val queue = AdTraceManager(file).healthQueue
        assertEquals(listOf(e), queue.queue)
        // Of the counts, only retention 4 survives; made_up and the negative persistence are
        // dropped.
        assertEquals(mapOf("retention" to 4L), queue.counts)
        // Of the three pending deliveries only the retention one with through 4 is kept.
        assertEquals(listOf(4L), queue.pending.map { (it as ReliableHealthDelivery<*>).through })
        // recentEvents keeps the queued event's id and drops "old", which is more than a week in
        // the past.
        assertEquals(setOf(e.eventId), queue.recentEvents.keys)
        assertEquals(setOf("fresh"), queue.seenEvents.keys)
        // A stored retries of 50 comes back as 20, and a savedAt a week ahead comes back at most
        // 300000 ms (5 minutes) from now.
        assertEquals(20, queue.retries)
        assertTrue(queue.savedAt <= System.currentTimeMillis() + 300000L)
        // An older file holds a bare list of events.
        file.writeText(" [$ev]")
        assertEquals(listOf(e), AdTraceManager(file).healthQueue.queue)
    }

    @Test
    fun dedupeCapWithPinsRetentionAndCounterOverflow() {
        val queue = AdTraceManager(file).healthQueue
        val e = traceEvent()
        // The same event enqueued three times, with either flag, is accepted each time but kept
        // once.
        assertTrue(queue.enqueue(e, true))
        assertTrue(queue.enqueue(e, true))
        assertTrue(queue.enqueue(e, false))
        assertEquals(1, queue.queue.size)

        val filler = List(999) { traceEvent() }
        // 999 fillers plus e bring the queue to 1000 entries; pinnedReasons then holds e's id.
        queue.queue.addAll(filler)
        queue.pinnedReasons = setOf(e.eventId)
        val extra = traceEvent()
        // The new event is accepted at a full queue: the size stays 1000, e stays first, filler[0]
        // is dropped and queue_capacity counts 1.
        assertTrue(queue.enqueue(extra, true))
        assertEquals(1000, queue.queue.size)
        assertEquals(listOf(e.eventId, filler[1].eventId), queue.ids().take(2))
        assertEquals(1L, queue.counts["queue_capacity"])
        queue.pinnedReasons = queue.ids().toSet()
        // With every entry pinned nothing can be dropped, so the new event is refused, extra stays
        // last and queue_capacity counts 2.
        assertFalse(queue.enqueue(traceEvent(), true))
        assertEquals(extra.eventId, queue.ids().last())
        assertEquals(2L, queue.counts["queue_capacity"])

        queue.queue.clear()
        queue.pinnedReasons = emptySet<String>()
        // Older than a week plus one second; once the next event is enqueued it is gone from the
        // queue and counted as retention.
        val old = traceEvent(time = System.currentTimeMillis() - week - 1000)
        queue.enqueue(old, true)
        queue.enqueue(traceEvent(), true)
        assertFalse(queue.ids().contains(old.eventId))
        assertEquals(1L, queue.counts["retention"])

        queue.counts["retention"] = Long.MAX_VALUE - 2
        // The counter saturates: Long.MAX_VALUE - 2 plus 5 gives Long.MAX_VALUE, not a negative
        // value.
        queue.incrementCounter("retention", 5)
        assertEquals(Long.MAX_VALUE, queue.counts["retention"])
    }

    @Test
    fun discardRollsBackWhenTheWriteFails() {
        val queue = AdTraceManager(file).healthQueue
        val a = traceEvent()
        val b = traceEvent()
        queue.enqueue(a, true)
        queue.enqueue(b, true)
        val before = file.readText()
        // A directory at the .tmp path beside the file makes the save fail.
        File(dir, "events.json.tmp").mkdir()
        // After the failed save, nothing of the discard remains: the queue, seenEvents,
        // recentEvents and invalid_event are as before, the failure counts once as persistence,
        // and the file is unchanged.
        queue.discardEvents(listOf(a, b), setOf(a.eventId))
        assertEquals(listOf(a, b), queue.queue)
        assertTrue(queue.seenEvents.isEmpty() && queue.recentEvents.containsKey(a.eventId))
        assertNull(queue.counts["invalid_event"])
        assertEquals(1L, queue.counts["persistence"])
        assertEquals(before, file.readText())
    }

    @Test
    fun tracerBridgeTakesDefaultsAndReachesTheServer() {
        val context = AdTraceContext(AdTraceMeta(7, known), "app-1", uuid(), "1.0", null, "26")
        // The posted event has result "success" and no launch_rejected, as the checks below show,
        // while elapsedMs 42 is kept.
        AdTracer.traceEvent(AdTracer, context, "ad_open_result", "failure", "launch_rejected", 42L,
            null, null, null, null, null, null, null, 8172)
        // Becomes an ad_attempt_finished event with reason user_close.
        AdTracer.traceResult(context, "cancelled", "user_close")
        // With no context, this ad_click is not among the posted events.
        AdTracer.reportEvent(null, "ad_click")
        waitFor { sentEvents().joinToString().let { it.contains("ad_open_result") && it.contains("ad_attempt_finished") } }
        val sent = sentEvents().joinToString()
        assertTrue(sent.contains("\"result\":\"success\"") && sent.contains("\"elapsedMs\":42"))
        assertFalse(sent.contains("launch_rejected") || sent.contains("\"ad_click\""))
        assertTrue(sent.contains("\"reason\":\"user_close\"") && sent.contains("\"producer\":\"ad_plugin\""))
        // The attempt id and hostVersion "1.0" in the posted events come from the context.
        assertTrue(sent.contains(context.attemptId!!) && sent.contains("\"hostVersion\":\"1.0\""))
    }
}
