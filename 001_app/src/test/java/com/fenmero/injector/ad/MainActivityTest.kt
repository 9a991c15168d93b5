/*
 * Drives MainActivity under Robolectric against the AdServer. On start the activity fetches an ad,
 * preloads its images and its checked URL, and waits. It then starts ShadowActivity with the ad
 * fragment and hands the AdConfig over through AdHandoff, while trace events are posted to
 * /ad/trace/events. traced parses those posts back into event objects, and await runs the main
 * looper and the trace queue until a condition gives a value. A second test checks that
 * loadImageJob sets a bitmap only while the activity is alive.
 */
package com.fenmero.injector.ad

import ad.preload.AdHandoff
import ad.trace.AdTraceManager
import adserver.AdServer
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import app.ad.model.AdConfig
import app.ad.ui.AdImageFragment
import app.util.loadImageJob
import com.fenmero.shadow.core.runtime.ShadowActivity
import java.io.File
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The events (name to fields) that [server] received on /ad/trace/events. */
fun traced(server: AdServer): List<JsonObject> = server.received.filter { it.path == "/ad/trace/events" }
    .flatMap { Json.parseToJsonElement(it.body).jsonObject["events"]!!.jsonArray.map { e -> e.jsonObject } }

/**
 * Runs the main looper (and its clock) until [done] gives a value, for at most 20 s of real time.
 * It also flushes the trace queue, as the app's next report would once a failed post's wait is over.
 */
fun <T> await(done: () -> T?): T {
    // Each round advances the looper clock by 100 ms but sleeps only 20 ms, so the app's timed
    // waits run ahead of wall time.
    val end = System.currentTimeMillis() + 20000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        AdTraceManager.getInstance().flush()
        // A null from done means "not yet", and the first non-null value is returned at once.
        done()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

/**
 * Gives null for a missing key or for a primitive that is not a string, such as a number or a JSON
 * null.
 */
fun JsonObject.str(key: String): String? = get(key)?.jsonPrimitive?.takeIf { it.isString }?.content

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = AdServer().start()

    @Before
    fun pointAtServer() {
        System.setProperty("hostlib.best_host", server.base)
        System.setProperty("hostlib.cf_host", server.base)
        // Clears any earlier handoff so the later check on AdHandoff.current sees only this run's
        // ad.
        AdHandoff.current = null
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun startFetchesPreloadsWaitsAndOpensTheAdScreen() {
        // With image 1-2 returning 404, the preload drops it and ad.images keeps only 1-1.
        server.fail("/ad/image/1-2.png", 404)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // nextStartedActivity stays null until the activity starts something, so await polls it.
        val intent: Intent = await { app.nextStartedActivity }
        assertEquals(ShadowActivity::class.java.name, intent.component!!.className)
        // Ad 1 is an image ad; the failing image is dropped, the checked URL's target is the link.
        assertEquals(AdImageFragment::class.java.name, intent.getStringExtra(ShadowActivity.EXTRA_FRAGMENT))
        val ad = intent.getParcelableExtra("data", AdConfig::class.java)!!
        assertEquals("${server.base}/ad/image/1-1.png", ad.images)
        assertEquals("${server.base}/ad/landing/1", ad.url)
        assertTrue(ad.trace!!.deliveryId in server.deliveries)
        assertEquals(ad, AdHandoff.current)

        val events = await {
            // Keeps only this attempt's events and waits until ad_launch_result is among them, so
            // the list is complete before it is checked.
            traced(server).filter { it.str("attemptId") == ad.trace!!.attemptId }.takeIf { ev -> ev.any { it.str("eventName") == "ad_launch_result" } }
        }
        assertEquals(listOf("ad_preload_result", "ad_delay_started", "ad_delay_finished", "ad_launch_result"),
            events.map { it.str("eventName") }.filter { it != "ad_resource_result" && it != "ad_trace_health" })
        val result = events.first { it.str("eventName") == "ad_preload_result" }
        assertEquals("success", result.str("result"))
        assertEquals("image_unavailable", result.str("imageReason"))
        val resources = events.filter { it.str("eventName") == "ad_resource_result" }
            .associate { it["details"]!!.jsonObject.let { d -> d.str("resourceKind") + d["resourceIndex"] } to it.str("result") }
        assertEquals(mapOf("image0" to "success", "image1" to "failure", "url0" to "success"), resources)
    }

    @Test
    fun imageShowsOnlyWhileTheActivityLives() {
        server.fail("/ad/config", 500) // no ad: the activity only hosts the image
        // Copies a PNG from the server into a temp file, so loadImageJob decodes a real image from
        // disk.
        val file = File.createTempFile("adimage", ".png").apply { writeBytes(URL("${server.base}/ad/image/x.png").readBytes()) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val live = ImageView(controller.get())
        runBlocking { loadImageJob(controller.get(), live, file, Bitmap.Config.ARGB_8888) }
        assertNotNull((live.drawable as BitmapDrawable).bitmap)
        controller.destroy()
        val gone = ImageView(controller.get())
        runBlocking { loadImageJob(controller.get(), gone, file, Bitmap.Config.ARGB_8888) }
        // After destroy, the same call leaves the new view without a drawable.
        assertNull(gone.drawable)
    }
}
