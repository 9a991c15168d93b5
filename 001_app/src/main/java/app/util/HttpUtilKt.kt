@file:JvmName("HttpUtilKt")

package app.util

import android.os.LocaleList
import app.net.LocalProxyServer
import com.fenmero.injector.hostlib.DeviceCodeLib
import com.fenmero.injector.hostlib.HostLib
import kotlinx.serialization.KSerializer
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL

fun buildSignedUrl(base: String, path: String, params: Map<String, Any?>): String {
    // Keys and values are joined without URL encoding, and a null value becomes the text "null":
    // {"a" to 1, "b" to null} gives "a=1&b=null".
    val q = params.entries.joinToString("&") { (k, v) -> "$k=${v.toString()}" }
    // A path that already has a query gets the params appended with &, so "/x?y=1" becomes
    // "/x?y=1&a=1".
    val full = if (path.contains("?")) "$path&$q" else "$path?$q"
    return base + full
}

internal fun commonParams(): Map<String, Any?> = mapOf(
    "app_id" to HostLib.getAppID(),
    "device_id" to DeviceCodeLib.getCode(),
    "uid" to AdLogger.getUid(),
    "channel_id" to "1000",
    "app_version_code" to HostLib.getAppVersion(AdLogger.getContext()),
    "app_version_name" to HostLib.getAppVersionName(AdLogger.getContext()),
    "agent_user_id" to (AdLogger.getAgentUserId() ?: "")
)

private fun postOnce(
    baseUrl: String,
    path: String,
    serializer: KSerializer<*>,
    params: Map<String, Any?>?,
    proxy: Proxy?,
    body: String
): Any? {
    // Caller-supplied params override the common ones
    val fullParams = params?.let { commonParams().toMutableMap().apply { putAll(it) } } ?: commonParams()
    val urlStr = buildSignedUrl(baseUrl, path, fullParams)
    AdLogger.log("url: $urlStr")
    val urlObj = URL(urlStr)
    // A null proxy opens the connection without an explicit proxy.
    val conn = if (proxy != null) urlObj.openConnection(proxy) as HttpURLConnection else urlObj.openConnection() as HttpURLConnection
    try {
        conn.requestMethod = "POST"
        conn.connectTimeout = 5000
        conn.readTimeout = 5000
        conn.setRequestProperty("Accept-Language", LocaleList.getAdjustedDefault().toLanguageTags())
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        conn.setRequestProperty("Accept", "application/json")
        // The writer is closed after the body is written and before the response is read.
        BufferedWriter(OutputStreamWriter(conn.outputStream, Charsets.UTF_8)).use { it.write(body) }
        // For an error status, reading conn.inputStream throws, and the runCatching in post
        // catches it.
        val respBody = BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8)).use(BufferedReader::readText)
        AdLogger.log( respBody)
        return JsonCodec.decode(serializer, respBody)
    } finally {
        // Errors from disconnect are ignored so they cannot hide the response or the original
        // exception.
        runCatching { conn.disconnect() }
    }
}

fun post(
    path: String,
    body: String,
    responseSerializer: KSerializer<*>,
    params: Map<String, Any?>? = null
): Any? {
    AdLogger.log("HttpUtil.post data: " + body)
    // First attempt: direct request to current host
    val directResult = runCatching {
        AdLogger.log("HttpUtil.POST direct: $path")
        val firstBase = HostLib.getBestHost()
        postOnce(firstBase, path, responseSerializer, params, null, body)
    }
    directResult.exceptionOrNull()?.let {
        AdLogger.log("Direct HTTP POST failed: ${it.message}")
        AdLogger.log(it.localizedMessage ?: "")

    }
    // A request that succeeds but decodes to null also falls through to the proxy attempt.
    directResult.getOrNull()?.let { return it }

    // Second attempt: via local HTTP proxy to the CF host
    val proxyResult = runCatching {
        AdLogger.log("HttpUtil.POST via proxy: $path")
        val proxyServer = LocalProxyServer.getInstance()
        // Block until the local proxy server signals it is ready
        proxyServer.ready.block()
        // The port is read from the proxy's server socket only after ready has opened.
        val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", proxyServer.serverSocket.localPort))
        val cfBase = HostLib.getCfHost()
        postOnce(cfBase, path, responseSerializer, params, proxy, body)
    }
    proxyResult.exceptionOrNull()?.let {
        AdLogger.log("Proxy HTTP POST failed: ${it.message}")
        AdLogger.log(it.localizedMessage ?: "")
        it.printStackTrace()
    }
    // Returns null when the proxy attempt throws or decodes to null.
    return proxyResult.getOrNull()
}
