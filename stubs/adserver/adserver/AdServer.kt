// Stand-in for the ad server (not the product's code): answers what the plug-in calls, on 127.0.0.1.
package adserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * The ad server on 127.0.0.1 (port 0 picks a free one):
 * - POST /ad/config: a `BaseResult<AdInfo>` built from the request (its Host, app_id and device_id);
 *   the ad carries a deliveryId, which the server remembers, unless the query says `delivery=0`;
 * - POST /ad/trace/events: status 1, or status 0 with `delivery_unavailable` and the ids of the
 *   events whose deliveryId it never handed out; a body that is not `{"events":[{eventId,...}]}` gets 400;
 * - POST /ad/log: status 1; GET /ad/check/N: "ok" when the URL carries app_id and device_id, else 403;
 * - GET /ad/image/NAME.png: a small PNG whose colour comes from NAME; GET /ad/landing/N: a page.
 * Tests read [received] and make a path answer otherwise with [fail].
 */
class AdServer(private val wantedPort: Int = 0) {
    class Request(val method: String, val path: String, val query: Map<String, String>, val body: String)

    val received: MutableList<Request> = CopyOnWriteArrayList()
    val deliveries: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())
    private val failures = ConcurrentHashMap<String, Pair<Int, String>>()
    private var configCount = 0
    private lateinit var server: HttpServer

    val port: Int get() = server.address.port
    val base: String get() = "http://127.0.0.1:$port"

    /** Makes [path] answer [status] with [body] until [clear] is called. */
    fun fail(path: String, status: Int = 500, body: String = "") { failures[path] = status to body }

    fun clear() { failures.clear(); received.clear() }

    fun start(): AdServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0)
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.createContext("/") { ex -> ex.use { handle(it) } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val req = Request(ex.requestMethod, path, query, ex.requestBody.readBytes().toString(Charsets.UTF_8))
        received.add(req)
        failures[path]?.let { (status, body) -> return send(ex, status, "text/plain", body.toByteArray()) }
        val host = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port")
        when {
            path == "/ad/config" -> sendJson(ex, config(req, host))
            path == "/ad/trace/events" -> events(req)?.let { sendJson(ex, it) } ?: send(ex, 400, "text/plain", "bad events".toByteArray())
            path == "/ad/log" -> sendJson(ex, buildJsonObject { put("status", 1) })
            path.startsWith("/ad/check/") ->
                if (query["app_id"].isNullOrEmpty() || query["device_id"].isNullOrEmpty()) send(ex, 403, "text/plain", "unsigned".toByteArray())
                else send(ex, 200, "text/plain", "ok".toByteArray())
            path.startsWith("/ad/image/") -> send(ex, 200, "image/png", png(path.hashCode()))
            path.startsWith("/ad/landing/") -> send(ex, 200, "text/html", "<html><body>ad ${path.substringAfterLast('/')}</body></html>".toByteArray())
            else -> send(ex, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun config(req: Request, host: String): JsonObject {
        val appId = req.query["app_id"]
        val device = req.query["device_id"]
        if (appId.isNullOrEmpty() || device.isNullOrEmpty()) return buildJsonObject { put("status", 0); put("message", "missing app_id or device_id") }
        val id = synchronized(this) { ++configCount }
        val delivery = if (req.query["delivery"] == "0") null else UUID.nameUUIDFromBytes("$appId/$device/$id".toByteArray()).toString().also { deliveries.add(it) }
        return buildJsonObject {
            put("status", 1)
            put("message", "ok")
            put("result", buildJsonObject {
                put("id", id)
                put("adMode", if (id % 2 == 1) "image" else "text")
                put("imageUrls", "$host/ad/image/$id-1.png,$host/ad/image/$id-2.png")
                put("countdown", 5)
                put("delay", 3000)
                put("inApp", 1)
                put("urlViews", buildJsonArray {
                    add(buildJsonObject { put("targetUrl", "$host/ad/landing/$id"); put("testUrl", "$host/ad/check/$id") })
                })
                delivery?.let { put("deliveryId", it) }
            })
        }
    }

    private fun events(req: Request): JsonObject? {
        val events = runCatching { Json.parseToJsonElement(req.body) as JsonObject }.getOrNull()?.get("events") as? JsonArray ?: return null
        val refused = events.map { e ->
            val o = e as? JsonObject ?: return null
            val eventId = (o["eventId"] as? JsonPrimitive)?.contentOrNull ?: return null
            runCatching { UUID.fromString(eventId) }.getOrNull() ?: return null
            eventId to o["deliveryId"]?.jsonPrimitive?.contentOrNull
        }.filter { it.second !in deliveries }.map { it.first }
        return buildJsonObject {
            put("status", if (refused.isEmpty()) 1 else 0)
            if (refused.isNotEmpty()) put("error", buildJsonObject {
                put("reason", "delivery_unavailable")
                put("eventIds", JsonArray(refused.map { JsonPrimitive(it) }))
            })
        }
    }

    private fun sendJson(ex: HttpExchange, o: JsonObject) = send(ex, 200, "application/json; charset=UTF-8", o.toString().toByteArray())

    private fun send(ex: HttpExchange, status: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    /** An 8x8 RGB PNG of one colour. */
    private fun png(seed: Int): ByteArray {
        val out = ByteArrayOutputStream()
        fun chunk(type: String, data: ByteArray) {
            val td = type.toByteArray() + data
            out.write(int4(data.size)); out.write(td)
            out.write(int4(CRC32().apply { update(td) }.value.toInt()))
        }
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        chunk("IHDR", int4(8) + int4(8) + byteArrayOf(8, 2, 0, 0, 0))
        val row = byteArrayOf(0) + ByteArray(24) { (seed shr (8 * (it % 3))).toByte() }
        val raw = ByteArrayOutputStream().also { b -> DeflaterOutputStream(b).use { d -> repeat(8) { d.write(row) } } }
        chunk("IDAT", raw.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun int4(v: Int) = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())
}

/** Runs the stand-in alone: `AdServerKt [port]` (default 8787, the port hostlib.properties names). */
fun main(args: Array<String>) {
    val server = AdServer(args.firstOrNull()?.toInt() ?: 8787).start()
    println("ad server stand-in on ${server.base}")
    Thread.currentThread().join()
}
