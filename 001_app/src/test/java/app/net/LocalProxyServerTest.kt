/*
 * Checks that the local proxy answers a CONNECT with a 200 status line and a blank line, and then
 * relays bytes both ways. A GET written into the tunnel reaches the AdServer, which records its
 * path, and the server's reply ending in ok comes back unchanged.
 */
package app.net

import adserver.AdServer
import java.net.Socket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalProxyServerTest {
    @Test
    fun connectTunnelsToTheNamedHost() {
        val server = AdServer().start()
        // Waits on ready so that the port is read only after the proxy signals it.
        val proxy = LocalProxyServer.getInstance().apply { ready.block() }
        try {
            Socket("127.0.0.1", proxy.serverSocket.localPort).use { s ->
                val out = s.getOutputStream()
                // ISO-8859-1 maps each byte to one char, so the status lines and the reply are
                // read byte for byte.
                val input = s.getInputStream().bufferedReader(Charsets.ISO_8859_1)
                out.write("CONNECT 127.0.0.1:${server.port} HTTP/1.1\r\n\r\n".toByteArray())
                assertEquals("HTTP/1.1 200 Connection established", input.readLine())
                assertEquals("", input.readLine())
                out.write("GET /ad/check/1?app_id=a&device_id=d HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n".toByteArray())
                val reply = input.readText()
                assertTrue(reply, reply.startsWith("HTTP/1.1 200") && reply.endsWith("\r\n\r\nok"))
            }
            assertEquals("/ad/check/1", server.received.single().path)
        } finally {
            server.stop()
        }
    }
}
