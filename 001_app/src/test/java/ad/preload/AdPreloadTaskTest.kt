/*
 * Runs the ad preload against a local AdServer under Robolectric and checks which trace events
 * each attempt posts and whether an ad screen is started. preloadAd registers a fresh delivery
 * with the server, builds a trace context and an AdInfo with one test URL, clears
 * AdHandoff.current and runs preload to the end. It then polls the server's traced events until
 * the attempt's final event has arrived. The two tests compare those events' result and reason
 * fields, and the started activity, for image and URL failures and for an ad delay.
 */
package ad.preload

import ad.trace.AdTraceContext
import ad.trace.AdTraceMeta
import adserver.AdServer
import app.ad.model.AdConfig
import app.ad.model.AdInfo
import app.ad.model.TestUrl
import app.util.AdLogger
import com.fenmero.injector.ad.await
import com.fenmero.injector.ad.str
import com.fenmero.injector.ad.traced
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdPreloadTaskTest {
    private val server = AdServer().start()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Both hostlib host properties point at the same local server, so every host the code
        // under test asks for is this test's server.
        System.setProperty("hostlib.best_host", server.base)
        System.setProperty("hostlib.cf_host", server.base)
        AdLogger.init(app)
    }

    @After
    fun stopServer() = server.stop()

    /** Preloads an ad of [images] and one test URL with [delay]; returns its attempt's traced events by name. */
    private fun preloadAd(images: String, check: String, delay: Int): Map<String, Map<String, String?>> {
        // The delivery is added to server.deliveries before the ad is built; HealthEventQueueTest
        // shows that an event of an unregistered delivery is refused as invalid_event.
        val delivery = UUID.randomUUID().toString().also { server.deliveries.add(it) }
        val trace = AdTraceContext(AdTraceMeta(7, delivery), "local_app", UUID.randomUUID().toString(), null, null, "26")
        // Positional AdInfo: id 7, mode "image", the image list, countdown 5, the delay, inApp 1,
        // one TestUrl whose check URL is server.base plus check, and the delivery id.
        val ad = AdInfo(7, "image", images, 5, delay, 1, listOf(TestUrl(3, "${server.base}/ad/landing/7", "${server.base}$check")), delivery)
        // Cleared first so that the next line can read it: if preload left it null the attempt
        // ends with "ad_attempt_finished", otherwise the awaited last event is "ad_launch_result".
        AdHandoff.current = null
        runBlocking { preload(ad, trace) }
        val last = if (AdHandoff.current == null) "ad_attempt_finished" else "ad_launch_result"
        // takeIf yields null until the final event is among this attempt's events, so await keeps
        // polling. Resource results and health reports are left out. associate keeps one entry per
        // event name, the later one if a name repeats.
        return await {
            traced(server).filter { it.str("attemptId") == trace.attemptId && it.str("eventName") !in setOf("ad_resource_result", "ad_trace_health") }
                .takeIf { ev -> ev.any { it.str("eventName") == last } }
        }.associate { e -> e.str("eventName")!! to listOf("result", "reason", "imageReason", "urlReason").associateWith { e.str(it) } }
    }

    @Test
    fun imageFailureIsReportedBeforeUrlFailureAndClearsTheHandoff() {
        // The check URL answers 200 with "ok\n", which the assertions below expect to be reported
        // as url_unexpected_response.
        server.fail("/ad/image/bad.png", 404)
        server.fail("/ad/check/bad", 200, "ok\n")
        val good = "${server.base}/ad/image/a.png"
        // With both failing, the image reason becomes the overall reason and the attempt's finish
        // reason, while urlReason still records the URL failure.
        val both = preloadAd("${server.base}/ad/image/bad.png", "/ad/check/bad", 0)
        assertEquals(mapOf("result" to "failure", "reason" to "image_unavailable", "imageReason" to "image_unavailable", "urlReason" to "url_unexpected_response"), both["ad_preload_result"])
        assertEquals("image_unavailable", both["ad_attempt_finished"]!!["reason"])
        // A list with a leading space and empty entries still yields the good image, so
        // imageReason is null and only the URL failure is reported.
        val urlOnly = preloadAd(" $good, ,", "/ad/check/bad", 0)
        assertEquals(mapOf("result" to "failure", "reason" to "url_unexpected_response", "imageReason" to null, "urlReason" to "url_unexpected_response"), urlOnly["ad_preload_result"])
        assertEquals("url_unexpected_response", urlOnly["ad_attempt_finished"]!!["reason"])
        // A failed preload hands nothing on and starts no activity.
        assertNull(AdHandoff.current)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theAdWaitsOnlyForWhatIsLeftOfItsDelay() {
        val image = "${server.base}/ad/image/a.png"
        // With delay 0 no delay events are traced and the ad screen is started at once.
        val now = preloadAd(image, "/ad/check/7", 0)
        assertEquals(setOf("ad_preload_result", "ad_launch_result"), now.keys)
        assertNotNull(shadowOf(app).nextStartedActivity)
        val start = System.nanoTime()
        val later = preloadAd(image, "/ad/check/7", 400)
        // 400 ms of delay means this preload cannot return sooner than 400_000_000 ns after start.
        assertTrue(System.nanoTime() - start >= 400_000_000L)
        assertEquals(setOf("ad_preload_result", "ad_delay_started", "ad_delay_finished", "ad_launch_result"), later.keys)
        assertEquals("success", later["ad_launch_result"]!!["result"])
        // The AdConfig handed to the started activity keeps the image list unchanged.
        assertEquals(image, shadowOf(app).nextStartedActivity.getParcelableExtra("data", AdConfig::class.java)!!.images)
    }
}
