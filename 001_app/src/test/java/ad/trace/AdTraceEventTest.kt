/*
 * Checks the ad trace model: the rules EventValidationTask applies to AdTraceEvent,
 * AdTraceContext.isValid, and JSON round trips through JsonCodec for events, contexts and lists of
 * ReliableHealthDelivery. traceEvent builds, with its defaults, an event the validator accepts,
 * and each refused case in the first test passes one argument that differs from those defaults.
 * The second test also shows which fields the decoder requires and how an event stored without
 * traceRevision is read.
 */
package ad.trace

import app.tasks.EventValidationTask
import app.util.JsonCodec
import java.util.UUID
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.builtins.ListSerializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/**
 * A random UUID string; ids in this form pass validation where "1-2-3-4-5" is refused.
 */
fun uuid(): String = UUID.randomUUID().toString()

/** A valid event of the ad plug-in; [copy] below changes one field at a time. */
fun traceEvent(
    id: String = uuid(), delivery: String = "11111111-2222-3333-4444-555555555555", attempt: String? = uuid(),
    name: String = "ad_click", time: Long = System.currentTimeMillis(), result: String = "success",
    reason: String? = null, counts: List<Int?> = listOf(null, null, null, null), revision: Int = 2,
    details: AdTraceDetails? = null, version: String? = "26",
) = AdTraceEvent(id, delivery, attempt, "app-1", name, "ad_plugin", time, null, result, reason, null, null, version,
    counts[0], counts[1], counts[2], counts[3], null, null, revision, details)

@OptIn(ExperimentalSerializationApi::class)
class AdTraceEventTest {
    // Called as a function: it returns the same event object when the event passes and null when
    // it is refused. traceEvent's default revision 2 passes, revision 3 is refused.
    private val validate = EventValidationTask(null, 2)

    @Test
    fun validationAcceptsAValidEventAndRefusesEachBrokenRule() {
        // Counts (3, 2, 1, 1) pass, while (2, 3, null, null) and (2, null, null, null) are among
        // the refused cases below.
        val ok = traceEvent(counts = listOf(3, 2, 1, 1))
        assertSame(ok, validate(ok))
        // An ad_resource_result event passes only with details: the same name with no details is
        // refused below.
        val resource = AdTraceDetails("image", "a".repeat(64), 0, "timeout", null, null, null, null, null, 240)
        assertTrue(validate(traceEvent(name = "ad_resource_result", details = resource)) != null)
        // Each of these must be refused; the event's toString is the assertion message, so a
        // failure shows which case passed.
        for (bad in listOf(
            traceEvent(id = "1-2-3-4-5"), traceEvent(attempt = null), traceEvent(name = "ad_unknown"),
            traceEvent(result = "done"), traceEvent(reason = "no_such_reason"), traceEvent(time = -1),
            traceEvent(counts = listOf(2, 3, null, null)), traceEvent(counts = listOf(2, null, null, null)),
            traceEvent(revision = 3), traceEvent(version = "2 6"), traceEvent(name = "ad_resource_result"),
            traceEvent(details = AdTraceDetails(null, null, 1000, null, null, null, null, null, null, 507)),
        )) assertNull(bad.toString(), validate(bad))
        // Health events may go without an attempt.
        assertTrue(validate(traceEvent(attempt = null, name = "ad_trace_health", result = "failure", reason = "queue_capacity")) != null)

        // isValid accepts "app-1" but refuses "app.1", a meta whose first argument is 0 and an
        // attempt id that is not a UUID.
        val meta = AdTraceMeta(7, uuid())
        assertTrue(AdTraceContext(meta, "app-1", null, null, null, null).isValid())
        assertFalse(AdTraceContext(meta, "app.1", null, null, null, null).isValid())
        assertFalse(AdTraceContext(AdTraceMeta(0, uuid()), "app-1", null, null, null, null).isValid())
        assertFalse(AdTraceContext(meta, "app-1", "not-a-uuid", null, null, null).isValid())
    }

    @Test
    fun eventsContextsAndDeliveriesGoToJsonAndBack() {
        val details = AdTraceDetails(null, null, null, "http", 3L, null, 4, 5L, null, 0)
        val event = traceEvent(details = details, counts = listOf(2, 1, null, null), reason = "image_unavailable")
        // hostVersion is missing from the text because traceEvent passes null for it.
        val text = JsonCodec.json.encodeToString(AdTraceEvent.Companion.serializer(), event)
        // Absent optionals are left out, traceRevision is always written.
        assertFalse(text.contains("hostVersion"))
        assertTrue(text.contains("\"traceRevision\":2") && text.contains("\"failureCode\":\"http\""))
        assertEquals(event, JsonCodec.decode(AdTraceEvent.Companion.serializer(), text))
        // A stored event from before traceRevision is read as revision 1.
        val old = text.replace(",\"traceRevision\":2", "")
        // Dropping the key from the encoded text is enough to produce a pre-revision event, which
        // decodes with traceRevision 1.
        assertEquals(1, (JsonCodec.decode(AdTraceEventSerializer.INSTANCE, old) as AdTraceEvent).traceRevision)
        try {
            // Renaming the "appId" key leaves appId absent, so decoding throws
            // MissingFieldException naming appId alone.
            JsonCodec.decode(AdTraceEventSerializer.INSTANCE, text.replace("\"appId\"", "\"app\""))
            fail("appId is required")
        } catch (e: MissingFieldException) {
            assertEquals(listOf("appId"), e.missingFields)
        }

        // The context carries meta, app id, attempt id and two version strings; it must decode
        // back equal, while an object with only appId fails on meta.
        val context = AdTraceContext(AdTraceMeta(7, uuid()), "app-1", uuid(), null, "2.0", "26")
        val contextText = JsonCodec.json.encodeToString(AdTraceContext.Companion.serializer(), context)
        assertEquals(context, JsonCodec.decode(AdTraceContext.Companion.serializer(), contextText))
        try {
            JsonCodec.decode(AdTraceContext.Companion.serializer(), "{\"appId\":\"app-1\"}")
            fail("meta is required")
        } catch (e: MissingFieldException) {
            assertEquals(listOf("meta"), e.missingFields)
        }

        // A list serializer of ReliableHealthDelivery over AdTraceEvent; the cast below lets the
        // same object both encode and decode the list of reason, through count and event.
        val deliveries = ListSerializer(ReliableHealthDelivery.Companion.serializer<AdTraceEvent>(AdTraceEventSerializer.INSTANCE))
        val pending = listOf(ReliableHealthDelivery<AdTraceEvent>("retention", 4, event))
        @Suppress("UNCHECKED_CAST")
        val both = deliveries as kotlinx.serialization.KSerializer<List<Any?>>
        assertEquals(pending, JsonCodec.decode(both, JsonCodec.json.encodeToString(both, pending)))
    }
}
