package ad.validation

import ad.preload.AdTracer
import ad.trace.AdTraceContext
import ad.trace.AdTraceDetails
import android.os.SystemClock
import app.ad.model.TestUrl
import app.tasks.EventValidationTask
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/** Checks the ad's test URLs; each one is traced as an ad_resource_result of kind "url". */
object UrlSource {
    /** The "ok" check (EventValidationTask function 1): the signed test URL must answer exactly "ok". */
    fun isUrlAvailable(url: String): Boolean = EventValidationTask(null, 1).invoke(url) as Boolean

    /** Keeps the entries whose testUrl passes [availabilityChecker]; the reason is the first failure's. */
    suspend fun validate(source: List<*>, availabilityChecker: (String) -> Boolean, trace: AdTraceContext?): UrlValidationResult {
        val urls = source.filterIsInstance<TestUrl>()
        val codes = checkEach(urls.map { it.testUrl }, "url", trace) { if (availabilityChecker(it)) null else "unexpected_response" }
        return UrlValidationResult(urls.filterIndexed { i, _ -> codes[i] == null }, codes.firstOrNull { it != null }?.let { reasonOf("url", it) })
    }
}

/** The trace reason of a failed resource: image_unavailable, or url_timeout / url_unexpected_response / url_unavailable. */
internal fun reasonOf(kind: String, code: String): String = when {
    kind == "image" -> "image_unavailable"
    code == "timeout" -> "url_timeout"
    code == "unexpected_response" -> "url_unexpected_response"
    else -> "url_unavailable"
}

/**
 * Runs [check] (null when usable, else a failure code) over [urls] in parallel on the IO dispatcher
 * and traces each one as an ad_resource_result keyed by the URL's SHA-256; returns the codes in order.
 */
internal suspend fun checkEach(urls: List<String>, kind: String, trace: AdTraceContext?, check: (String) -> String?): List<String?> = coroutineScope {
    urls.mapIndexed { index, url ->
        async(Dispatchers.IO) {
            val start = SystemClock.elapsedRealtime()
            val code = try {
                check(url)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                when (e) {
                    is SocketTimeoutException -> "timeout"
                    is UnknownHostException -> "dns"
                    is SocketException -> "connection"
                    is IOException -> "http"
                    else -> "unknown"
                }
            }
            val key = MessageDigest.getInstance("SHA-256").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
            AdTracer.reportEvent(
                trace, "ad_resource_result", if (code == null) "success" else "failure", code?.let { reasonOf(kind, it) },
                SystemClock.elapsedRealtime() - start,
                details = AdTraceDetails(kind, key, index.coerceAtMost(999), code, null, null, null, null, null, 496)
            )
            code
        }
    }.awaitAll()
}
