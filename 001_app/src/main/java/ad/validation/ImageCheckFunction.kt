/*
 * Downloads each URL through checkEach, which runs them in parallel and traces each as kind image;
 * a URL passes only with an image/ content type and a non-empty body, and passing URLs keep their
 * order.
 */
package ad.validation

import ad.trace.AdTraceContext
import java.net.HttpURLConnection
import java.net.URL

/** Preloads the ad's images: returns the URLs that answer 200 with an image body, in their order. */
class ImageCheckFunction(private val urls: List<String>, private val trace: AdTraceContext?) {
    suspend operator fun invoke(): List<String> {
        val codes = checkEach(urls, "image", trace) { url ->
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                val bytes = connection.inputStream.use { it.readBytes() }
                if (connection.contentType.orEmpty().startsWith("image/") && bytes.isNotEmpty()) null else "unexpected_response"
            } finally {
                runCatching { connection.disconnect() }
            }
        }
        return urls.filterIndexed { i, _ -> codes[i] == null }
    }
}
