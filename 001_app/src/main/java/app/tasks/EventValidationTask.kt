/*
 * Acts as a one-argument function whose branch is fixed by functionId when it is constructed. The
 * validation branch checks an AdTraceEvent rule by rule in a fixed order: identifiers, names and
 * producer, elapsed time, attempt-id rules, reasons, versions, counts and their pairing, trace
 * revision, optional details, and finally resource completeness. It returns null at the first rule
 * that fails, and otherwise returns the same event object. The URL branch does a blocking HTTP GET
 * on the calling thread, and network or I/O errors propagate to the caller.
 */
package app.tasks

import ad.trace.AdTraceEvent
import ad.trace.AdTraceValidator
import android.os.LocaleList
import kotlin.text.Charsets
import app.util.AdLogger
import app.util.buildSignedUrl
import app.util.commonParams
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern

/**
 * 按 [functionId] 分派的函数对象：
 * - 0：把异常交给 [receiver] 处理，返回 Unit
 * - 1：请求由参数构造的地址，响应体为 "ok" 时返回 true
 * - 其它：校验广告追踪事件，合法时原样返回，否则返回 null
 */
class EventValidationTask(
    private val receiver: Any?,
    private val functionId: Int,
) : (Any?) -> Any? {
    /**
     * Input is cast to the type the chosen branch expects, so a mismatched input throws
     * ClassCastException instead of returning null.
     */
    override fun invoke(input: Any?): Any? {
        return when (functionId) {
            0 -> {
                (receiver as FailureListener).onFailure(input as Throwable)
                Unit
            }
            1 -> {
                val path = input as String
                val url = buildSignedUrl("", path, commonParams())
                AdLogger.log("url: $url")
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "GET"
                    // Both the connect and the read timeout are 5000 ms, so a stalled host ends in
                    // an exception instead of hanging, and no catch here stops that exception
                    // leaving invoke.
                    connection.connectTimeout = 5000
                    connection.readTimeout = 5000
                    connection.setRequestProperty("Accept-Language", LocaleList.getAdjustedDefault().toLanguageTags())
                    val reader = BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8), 8192)
                    val body = reader.use { it.readText() }
                    // The comparison is exact, and readText keeps a trailing newline, so a body of
                    // "ok\n" gives false.
                    body == "ok"
                } finally {
                    // 断开连接时的异常被忽略
                    runCatching { connection.disconnect() }
                }
            }
            else -> {
                val event = input as AdTraceEvent
                val details = event.details
                val imageSuccessCount = event.imageSuccessCount
                val attemptId = event.attemptId
                val elapsedMs = event.elapsedMs
                val urlSuccessCount = event.urlSuccessCount
                val imageTotalCount = event.imageTotalCount
                val eventName = event.eventName
                val urlTotalCount = event.urlTotalCount
                // && binds tighter than ||, so attemptId is checked as a UUID only when it is
                // present, while eventId and deliveryId must always be UUIDs.
                if (!AdTraceValidator.isUuid(event.eventId) || !AdTraceValidator.isUuid(event.deliveryId)
                    || attemptId != null && !AdTraceValidator.isUuid(attemptId)
                ) {
                    return null
                }
                val appId = event.appId
                // The app id must be 1 to 64 letters, digits, underscores or hyphens, the producer
                // must be one of the two plugin names, and the event time must not be negative.
                if (!Pattern.compile("[A-Za-z0-9_-]{1,64}").matcher(appId).matches()
                    || (eventName !in AdTraceValidator.adEventNames
                    || event.producer !in listOf("main_plugin", "ad_plugin")
                    || event.result !in
                    listOf(
                        "success",
                        "failure",
                        "cancelled",
                        "unknown",
                    )
                    || event.eventTime < 0L)
                ) {
                    return null
                }
                if (elapsedMs != null) {
                    // 604800000 ms is seven days (7 × 24 × 3600 × 1000), and an absent elapsed
                    // time is accepted.
                    if (elapsedMs !in 0L..604800000L) {
                        return null
                    }
                }
                // Only these four event names may omit the attempt id, so an ad_resource_result
                // without attemptId is rejected here.
                if (attemptId == null && eventName !in
                    listOf(
                        "ad_delivery_received",
                        "ad_config_saved",
                        "ad_waiting_tasks",
                        "ad_trace_health",
                    )
                ) {
                    return null
                }
                // Null reasons are skipped, so every reason is optional, but a reason that is
                // present must be a known failure reason.
                for (reason in listOf(event.reason, event.imageReason, event.urlReason)) {
                    if (reason == null) {
                        continue
                    }
                    if (reason !in AdTraceValidator.failureReasons) {
                        return null
                    }
                }
                val it3 = listOf(event.hostVersion, event.mainPluginVersion, event.adPluginVersion)
                    .iterator()
                while (it3.hasNext()) {
                    val next = it3.next()
                    if (next != null && !Pattern.compile("[0-9A-Za-z._-]{1,32}").matcher(next).matches()) {
                        return null
                    }
                }
                val it4 = listOf(imageTotalCount, imageSuccessCount, urlTotalCount, urlSuccessCount).iterator()
                while (it4.hasNext()) {
                    val nextInt = it4.next()
                    if (nextInt == null) {
                        continue
                    }
                    val val1 = nextInt
                    // 0x3E8 is 1000, so each count that is present must lie in 0 through 1000
                    // inclusive.
                    if (!(val1 in 0x0..0x3E8)) {
                        return null
                    }
                }
                // A total and its success count must be present together or absent together, so a
                // total of 5 with no success count is rejected.
                if ((imageTotalCount == null) !=
                    (imageSuccessCount == null)
                ) {
                    return null
                }
                if ((urlTotalCount == null) !=
                    (urlSuccessCount == null)
                ) {
                    return null
                }
                // Successes may not exceed the total: an image count of 3 successes out of 2
                // returns null, while 2 out of 2 passes.
                if (imageSuccessCount != null && imageTotalCount != null && imageSuccessCount > imageTotalCount
                    || (urlSuccessCount != null && urlTotalCount != null && urlSuccessCount > urlTotalCount)
                ) {
                    return null
                }
                val tracerRevision = event.traceRevision
                if (!(tracerRevision in 0x1..0x2)) {
                    return null
                }
                if (details != null) {
                    val visibilityBlockers = details.visibilityBlockers
                    val pendingCount = details.pendingCount
                    val failureCode = details.failureCode
                    val resourceIndex = details.resourceIndex
                    var resourceKind = details.resourceKind
                    if (resourceKind != null &&
                        resourceKind !in listOf("image", "url")
                    ) {
                        return null
                    }
                    var resourceKey = details.resourceKey
                    // A resource key that is present must be exactly 64 lowercase hexadecimal
                    // characters.
                    if (resourceKey != null && !Pattern.compile("[a-f0-9]{64}")
                            .matcher(resourceKey).matches()
                    ) {
                        return null
                    }
                    // The resource index allows 0 through 999 (0x3E7), one below the 1000 cap used
                    // for the pending count.
                    if (resourceIndex != null && (resourceIndex < 0x0 || resourceIndex > 0x3E7)
                        || failureCode != null && failureCode !in listOf(
                            "timeout",
                            "dns",
                            "connection",
                            "http",
                            "unexpected_response",
                            "cancelled",
                            "unknown",
                        )
                        || pendingCount != null && (pendingCount < 0x0 || pendingCount > 0x3E8)
                    ) {
                        return null
                    }
                    val lossCount = details.lossCount
                    if (lossCount != null && lossCount < 0L) {
                        return null
                    }
                    val healthOccurrences = details.healthOccurrences
                    if (healthOccurrences != null && healthOccurrences < 0L) {
                        return null
                    }
                    val oldestPendingAgeMs = details.oldestPendingAgeMs
                    // 0x3F is 63, the upper bound for visibilityBlockers, while the ages and
                    // counters only need to be non-negative.
                    if (oldestPendingAgeMs != null && oldestPendingAgeMs < 0L || visibilityBlockers != null && (visibilityBlockers < 0x0 || visibilityBlockers > 0x3F)) {
                        return null
                    }
                }
                // Other event names pass once the rules above hold. An ad_resource_result also
                // needs details with kind, key and index all non-null, so one whose resourceKey is
                // null returns null.
                if (eventName != "ad_resource_result" ||
                    details != null &&
                    details.resourceKind != null &&
                    details.resourceKey != null &&
                    details.resourceIndex != null
                ) {
                    event
                } else {
                    null
                }
            }
        }
    }
}
