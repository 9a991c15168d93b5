package app.net

import android.os.ConditionVariable
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import kotlin.concurrent.thread

/**
 * A small HTTP proxy on 127.0.0.1: it forwards each request it gets (absolute-form, or a CONNECT
 * tunnel) to the host the request names and hands the answer back. [ready] opens once the socket
 * is bound (or binding failed, which leaves [serverSocket] unset).
 */
class LocalProxyServer private constructor() {
    val ready = ConditionVariable()
    lateinit var serverSocket: ServerSocket

    init {
        thread(name = "LocalProxyServer", isDaemon = true) {
            runCatching { serverSocket = ServerSocket(0, 50, InetAddress.getLoopbackAddress()) }
            ready.open()
            while (::serverSocket.isInitialized) {
                val client = serverSocket.accept()
                // An unreachable upstream closes the client's connection, which fails its request.
                thread(isDaemon = true) { client.use { runCatching { serve(it) } } }
            }
        }
    }

    private fun serve(client: Socket) {
        val input = client.getInputStream()
        val head = readHead(input) ?: return
        val lines = head.split("\r\n")
        val (method, target, version) = lines[0].split(" ", limit = 3)
        if (method == "CONNECT") {
            val (host, port) = target.split(":", limit = 2)
            Socket(host, port.toInt()).use { upstream ->
                client.getOutputStream().apply { write("$version 200 Connection established\r\n\r\n".toByteArray()); flush() }
                pipe(client, upstream)
            }
            return
        }
        val uri = URI(target)
        val port = if (uri.port != -1) uri.port else 80
        Socket(uri.host, port).use { upstream ->
            val path = (uri.rawPath.ifEmpty { "/" }) + (uri.rawQuery?.let { "?$it" } ?: "")
            val headers = lines.drop(1).filter {
                it.isNotEmpty() && !it.startsWith("Proxy-", true) && !it.startsWith("Connection:", true)
            }
            val out = StringBuilder("$method $path $version\r\n")
            headers.forEach { out.append(it).append("\r\n") }
            out.append("Connection: close\r\n\r\n")
            upstream.getOutputStream().apply { write(out.toString().toByteArray(Charsets.ISO_8859_1)); flush() }
            pipe(client, upstream)
        }
    }

    /** Copies both ways until the upstream closes its side. */
    private fun pipe(client: Socket, upstream: Socket) {
        thread(isDaemon = true) { runCatching { copy(client.getInputStream(), upstream.getOutputStream()) } }
        copy(upstream.getInputStream(), client.getOutputStream())
    }

    private fun copy(from: InputStream, to: OutputStream) {
        val buf = ByteArray(8192)
        while (true) {
            val n = from.read(buf)
            if (n < 0) return
            to.write(buf, 0, n)
            to.flush()
        }
    }

    /** Reads the request line and headers, up to the blank line. */
    private fun readHead(input: InputStream): String? {
        val bytes = ByteArrayOutputStream()
        var last = 0
        while (last != 0x0d0a0d0a) {
            val b = input.read()
            if (b < 0) return null
            bytes.write(b)
            last = (last shl 8) or b
        }
        return bytes.toString(Charsets.ISO_8859_1.name()).removeSuffix("\r\n\r\n")
    }

    companion object {
        @Volatile
        private var instance: LocalProxyServer? = null

        @JvmStatic
        fun getInstance(): LocalProxyServer =
            instance ?: synchronized(this) { instance ?: LocalProxyServer().also { instance = it } }
    }
}
