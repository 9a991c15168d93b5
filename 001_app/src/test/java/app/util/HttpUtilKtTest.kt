/*
 * Exercises post() and the ok-check task against the AdServer, which both hostlib properties point
 * at before each test. post adds common query params, decodes the reply with the
 * BaseResult<AdInfo> serializer, and makes a second attempt when the first fails, the test
 * comments naming them direct and proxy. When both attempts fail, post returns null instead of
 * throwing. The check task is true only for a body of exactly ok.
 */
package app.util

import adserver.AdServer
import app.ad.model.AdInfo
import app.ad.model.BaseResult
import app.tasks.EventValidationTask
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HttpUtilKtTest {
    /**
     * JUnit makes one instance per test method, so each test gets a fresh server with an empty
     * received list.
     */
    private val server = AdServer().start()
    private val answer = BaseResult.Companion.serializer<AdInfo>(AdInfo.Companion.serializer())

    @Before
    fun pointAtStandIn() {
        AdLogger.init(RuntimeEnvironment.getApplication())
        System.setProperty("hostlib.best_host", server.base)
        System.setProperty("hostlib.cf_host", server.base)
    }

    @After
    fun stop() {
        // System properties are JVM-wide, so clearing them keeps one test's hosts out of the next.
        System.clearProperty("hostlib.best_host")
        System.clearProperty("hostlib.cf_host")
        server.stop()
    }

    /**
     * Binds an ephemeral port and closes it at once, giving a port number to send requests that
     * cannot connect.
     */
    private fun closedPort() = ServerSocket(0).use { it.localPort }

    @Test
    fun postDecodesAdConfigWithAndWithoutDelivery() {
        val traced = (post("/ad/config", "{}", answer) as BaseResult<*>).result as AdInfo
        assertTrue(traced.deliveryId in server.deliveries)
        // delivery=0 leaves the reply without a delivery id, and app_id=other replaces the common
        // app_id.
        val untraced = (post("/ad/config", "{}", answer, mapOf("delivery" to 0, "app_id" to "other")) as BaseResult<*>).result as AdInfo
        assertNull(untraced.deliveryId)
        assertEquals("${server.base}/ad/landing/${untraced.id}", untraced.toAdConfig().url)
        // Signed with the common params; a caller's param overrides the common one.
        val (first, second) = server.received
        assertEquals("local_app", first.query["app_id"])
        assertEquals("other", second.query["app_id"])
        assertEquals(first.query["device_id"], second.query["device_id"])
        assertEquals("{}", second.body)
    }

    @Test
    fun directHostUnreachableGoesThroughProxy() {
        System.setProperty("hostlib.best_host", "http://127.0.0.1:${closedPort()}")
        val result = post("/ad/config", "{}", answer) as BaseResult<*>
        // The closed best host never answers, so the server sees one request, the second attempt,
        // which still decodes to status 1.
        assertEquals(1, result.status)
        assertEquals(1, server.received.size)
        assertNotNull(server.received[0].query["uid"])
    }

    @Test
    fun nullWhenBothAttemptsFail() {
        server.fail("/ad/config", 500)
        assertNull(post("/ad/config", "{}", answer))
        // A reply missing a required field (adMode) is a failed attempt too: direct, then proxy.
        server.fail("/ad/config", 200, """{"status":1,"result":{"id":1,"imageUrls":"","countdown":0,"delay":0,"inApp":0,"urlViews":[]}}""")
        assertNull(post("/ad/config", "{}", answer))
        // Two posts with two attempts each make four requests; the first 500 post counts toward
        // this.
        assertEquals(4, server.received.size)
        System.setProperty("hostlib.best_host", "http://127.0.0.1:${closedPort()}")
        System.setProperty("hostlib.cf_host", "http://127.0.0.1:${closedPort()}")
        // With both hosts closed, neither attempt connects, and post still gives null.
        assertNull(post("/ad/config", "{}", answer))
    }

    @Test
    fun okCheckNeedsExactlyOk() {
        val check = EventValidationTask(null, 1)
        assertEquals(true, check("${server.base}/ad/check/1"))
        assertTrue(server.received[0].query["app_id"] == "local_app")
        // ok followed by a newline is not exactly ok, so the check is false.
        server.fail("/ad/check/2", 200, "ok\n")
        assertEquals(false, check("${server.base}/ad/check/2"))
        // A test URL that already has a query gets the params after '&'.
        assertEquals(true, check("${server.base}/ad/check/3?x=1"))
        // received[2] is the third check, and its own x=1 stays alongside the added params.
        assertEquals("1", server.received[2].query["x"])
    }
}
