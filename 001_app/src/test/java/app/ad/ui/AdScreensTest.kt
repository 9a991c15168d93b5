/*
 * Drives the ad image and text screens inside ShadowActivity with Robolectric against a local
 * AdServer. Each test checks what a tap shows or starts, the actions posted to /ad/log and the
 * trace events posted for this test's attempt id. Each ad() call registers a new delivery but
 * reuses the one attempt id, so events() picks this test's events out of every post. await idles
 * the main looper between polls, letting the screens' posted work and coroutines run while the
 * test waits. stopServer waits for the process-wide trace queue to empty before it stops the
 * server.
 */
package app.ad.ui

import ad.trace.AdTraceManager
import adserver.AdServer
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import app.ad.model.AdConfig
import app.ad.model.AdTracePayload
import app.util.AdLogger
import com.fenmero.injector.ad.WebActivity
import com.fenmero.shadow.core.runtime.ShadowActivity
import java.time.Duration
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdScreensTest {
    private val server = AdServer().start()
    private val app = RuntimeEnvironment.getApplication()
    private val attempt = UUID.randomUUID().toString()

    @Before
    fun pointAtServer() {
        System.setProperty("hostlib.best_host", server.base)
        System.setProperty("hostlib.cf_host", server.base)
        AdLogger.init(app)
        // The trace queue is one per process: a retry wait left by an earlier test class ends now.
        AdTraceManager.getInstance().healthQueue.savedAt = 0L
    }

    /** Stops the server once the trace queue is delivered, so that no flush fails and backs off. */
    @After
    fun stopServer() {
        // Stopping the server with events still queued would make a flush fail and back off for
        // the next test.
        await { AdTraceManager.getInstance().healthQueue.queue.takeIf { it.isEmpty() } }
        server.stop()
    }

    /**
     * Defaults: countdown 2, inApp true and the server's landing page for ad 7. Each call
     * registers a new delivery id with the server.
     */
    private fun ad(url: String = "${server.base}/ad/landing/7", inApp: Boolean = true, countdown: Int = 2) =
        AdConfig(7, "image", "${server.base}/ad/image/7-1.png", countdown, 0, inApp, url,
            AdTracePayload(UUID.randomUUID().toString().also { server.deliveries.add(it) }, 3, "app-1", attempt, "1.0", "2.0", "26"))

    /**
     * The fragment's class name goes under EXTRA_FRAGMENT and the ad under "data", which is left
     * out when ad is null; setup runs the activity through to resumed.
     */
    private fun open(screen: Class<*>, ad: AdConfig?) = Robolectric.buildActivity(ShadowActivity::class.java,
        Intent(app, ShadowActivity::class.java).putExtra(ShadowActivity.EXTRA_FRAGMENT, screen.name)
            .apply { ad?.let { putExtra("data", it) } }).setup()

    /** The actions posted to /ad/log for ad 7. */
    private fun logs() = server.received.filter { it.path == "/ad/log" }.map { Json.parseToJsonElement(it.body).jsonObject }
        .filter { it["id"]!!.jsonPrimitive.content == "7" }.map { it["action"]!!.jsonPrimitive.content }

    /** This test's trace events but the queue's own health reports, as "name result reason". */
    private fun events() = server.received.filter { it.path == "/ad/trace/events" }
        .flatMap { Json.parseToJsonElement(it.body).jsonObject["events"]!!.jsonArray.map { e -> e.jsonObject } }
        .filter { it.str("attemptId") == attempt && it.str("eventName") != "ad_trace_health" }
        .map { listOfNotNull(it.str("eventName"), it.str("result"), it.str("reason")).joinToString(" ") }

    private fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!

    /**
     * Null for a missing key or a non-string value.
     */
    private fun JsonObject.str(key: String) = get(key)?.jsonPrimitive?.takeIf { it.isString }?.content

    private fun <T> await(done: () -> T?): T {
        // Gives up after 20 s, idling the main looper before every check.
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun awaitEvent(event: String) = await { events().takeIf { event in it } }

    @Test
    fun imageAdShowsTheImageAndATapOpensTheLinkInTheApp() {
        val activity = open(AdImageFragment::class.java, ad()).get()
        val image = activity.find<ImageView>(R.id.ad_image)
        // The image view holds a bitmap once the image has been downloaded and decoded.
        await { (image.drawable as? BitmapDrawable)?.bitmap }
        awaitEvent("ad_visible success")
        await { logs().takeIf { "show" in it } }

        image.performClick()
        // The tap starts WebActivity with the landing URL and the attempt's trace payload, and
        // finishes the ad screen.
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("${server.base}/ad/landing/7", web.getStringExtra("extra_url"))
        assertEquals(ad().trace!!.attemptId, web.getParcelableExtra("extra_ad_trace", AdTracePayload::class.java)!!.attemptId)
        assertTrue(activity.isFinishing)
        await { logs().takeIf { "click" in it } }
        val events = awaitEvent("ad_attempt_finished success user_click")
        // All five events arrive in exactly this order.
        assertEquals(listOf("ad_render_result success", "ad_visible success", "ad_click success", "ad_open_result success",
            "ad_attempt_finished success user_click"), events)

        // The landing page loads the link and traces its landing once.
        val page = Robolectric.buildActivity(WebActivity::class.java, web).setup().get()
        // The WebView is the first child of the page's content view.
        val webView = page.find<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("${server.base}/ad/landing/7", shadowOf(webView).lastLoadedUrl)
        // The page finish is triggered by hand; the landing result follows from it.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        awaitEvent("ad_landing_result success")
    }

    @Test
    fun countdownAdClosesOnlyAfterItsCountdown() {
        val activity = open(AdTextFragment::class.java, ad(countdown = 2)).get()
        val exit = activity.find<TextView>(0x44080132)
        // The exit view starts with the countdown; a tap before it ends only logs "close" and
        // leaves the screen open.
        assertEquals("2", exit.text.toString())
        exit.performClick()
        assertFalse(activity.isFinishing)
        await { logs().takeIf { "close" in it } }

        // After two seconds of looper time the exit view shows the close text and a second tap
        // closes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(activity.getString(R.string.ad_close), exit.text.toString())
        exit.performClick()
        assertTrue(activity.isFinishing)
        awaitEvent("ad_attempt_finished cancelled user_close")
        // Both taps are logged, so "close" appears twice.
        await { logs().takeIf { it.count { a -> a == "close" } == 2 } }

        // A tap on the image reports the click and opens the link like the image ad.
        val again = open(AdTextFragment::class.java, ad()).get()
        again.find<ImageView>(R.id.ad_image).performClick()
        assertEquals(WebActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
        await { logs().takeIf { "click" in it } }
    }

    @Test
    fun leavingTheCountdownScreenCancelsTheCountdown() {
        val controller = open(AdTextFragment::class.java, ad(countdown = 5))
        // adJob is read before the screen is destroyed so its state can be checked afterwards.
        val job = (controller.get().fragment as AdTextFragment).adJob!!
        controller.pause().stop().destroy()
        assertTrue(job.isCancelled)
        val exit = controller.get().find<TextView>(0x44080132)
        // Six seconds of looper time would have ended a countdown of 5, yet the text stays "5"
        // because the job was cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals("5", exit.text.toString())
    }

    @Test
    fun externalLinksGetTheAttemptIdOnlyOnTheBridge() {
        // With inApp false the relative link becomes the server base plus the path, gains
        // ad_attempt_id, and opens through ACTION_VIEW in a new task.
        val bridge = open(AdImageFragment::class.java, ad("/ad/bridge?from=ad", inApp = false)).get()
        bridge.find<ImageView>(R.id.ad_image).performClick()
        val view = shadowOf(bridge).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("${server.base}/ad/bridge?from=ad&ad_attempt_id=$attempt", view.dataString)
        assertTrue(view.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // An external page cannot report back, so its landing result is unknown with reason
        // external_unobservable.
        awaitEvent("ad_landing_result unknown external_unobservable")

        val other = open(AdImageFragment::class.java, ad("${server.base}/ad/bridge/x?from=ad", inApp = false)).get()
        other.find<ImageView>(R.id.ad_image).performClick()
        // A link on another path is opened unchanged, without the attempt id.
        assertEquals("${server.base}/ad/bridge/x?from=ad", shadowOf(other).nextStartedActivity.dataString)
    }

    @Test
    fun aLinkNoAppOpensShowsTheToastAndTheScreenStillCloses() {
        // Robolectric now fails to start an activity that nothing resolves, so the external link
        // cannot open.
        shadowOf(app).checkActivities(true)
        val activity = open(AdImageFragment::class.java, ad(inApp = false)).get()
        activity.find<ImageView>(R.id.ad_image).performClick()
        assertEquals(app.getString(R.string.ad_link_unavailable), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        val events = awaitEvent("ad_attempt_finished success user_click")
        // The failed launch is traced as launch_rejected, yet the attempt still finishes as a user
        // click.
        assertTrue("ad_open_result failure launch_rejected" in events)
    }

    @Test
    fun imageExitClosesAtOnce() {
        val activity = open(AdImageFragment::class.java, ad()).get()
        // Unlike the text screen's countdown exit, the image screen's exit closes at once.
        activity.find<ImageView>(R.id.ad_exit_view).performClick()
        assertTrue(activity.isFinishing)
        awaitEvent("ad_attempt_finished cancelled user_close")
        await { logs().takeIf { "close" in it } }
    }

    @Test
    fun withoutDataTheScreensShowNothingToTap() {
        val image = open(AdImageFragment::class.java, null).get()
        // Without data the views take no clicks, so performClick returns false.
        assertFalse(image.find<ImageView>(R.id.ad_image).performClick())
        assertFalse(image.find<ImageView>(R.id.ad_exit_view).performClick())
        val text = open(AdTextFragment::class.java, null).get()
        assertFalse(text.find<TextView>(0x44080132).performClick())
        assertEquals("", text.find<TextView>(0x44080132).text.toString())
        assertFalse(image.isFinishing || text.isFinishing)
        // The 300 ms pause gives any log post time to arrive before checking that none was sent.
        Thread.sleep(300)
        assertEquals(emptyList<String>(), logs())
    }
}
