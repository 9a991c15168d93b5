package ad.preload

import ad.trace.AdTraceContext
import ad.trace.AdTraceDetails
import ad.trace.AdTraceEvent
import ad.trace.AdTraceManager
import kotlinx.coroutines.coroutineScope
import java.util.UUID

/**
 * The one entry the ad screens and the preload trace through: every form hands on to [reportEvent],
 * which builds an [AdTraceEvent] from the trace context and queues it with [AdTraceManager].
 */
object AdTracer {
    /**
     * Java's default-argument form of [reportEvent]: bit n of [mask] set means the n-th value
     * (0 the context, 1 the name, 2 the result, ...) takes its default.
     */
    @JvmStatic
    fun traceEvent(
        tracer: AdTracer, trace: AdTraceContext?, name: String, result: String?, reason: String?, durationMs: Long?,
        imageTotalCount: Int?, imageSuccessCount: Int?, urlTotalCount: Int?, urlSuccessCount: Int?,
        imageReason: String?, urlReason: String?, details: AdTraceDetails?, mask: Int,
    ) {
        fun <T> arg(bit: Int, value: T): T? = if (mask and (1 shl bit) != 0) null else value
        tracer.reportEvent(
            arg(0, trace), name, arg(2, result) ?: "success", arg(3, reason), arg(4, durationMs),
            arg(5, imageTotalCount), arg(6, imageSuccessCount), arg(7, urlTotalCount), arg(8, urlSuccessCount),
            arg(9, imageReason), arg(10, urlReason), arg(11, details),
        )
    }

    /** Queues one event of the ad plug-in for [trace]; without a context nothing is traced. */
    fun reportEvent(
        trace: AdTraceContext?, name: String, result: String = "success", reason: String? = null,
        durationMs: Long? = null, imageTotalCount: Int? = null, imageSuccessCount: Int? = null,
        urlTotalCount: Int? = null, urlSuccessCount: Int? = null, imageReason: String? = null,
        urlReason: String? = null, details: AdTraceDetails? = null,
    ) {
        if (trace == null) return
        AdTraceManager.getInstance().report(
            AdTraceEvent(
                UUID.randomUUID().toString(), trace.meta.deliveryId, trace.attemptId, trace.appId, name, "ad_plugin",
                System.currentTimeMillis(), durationMs, result, reason, trace.hostVersion, trace.mainPluginVersion,
                trace.adPluginVersion, imageTotalCount, imageSuccessCount, urlTotalCount, urlSuccessCount,
                imageReason, urlReason, 2, details,
            )
        )
    }

    /** The attempt ends with [result] ("success", "failure", "cancelled") for [reason]. */
    fun reportAttemptFinished(trace: AdTraceContext?, result: String, reason: String?) =
        reportEvent(trace, "ad_attempt_finished", result, reason)

    /** The screens' name for [reportAttemptFinished]. */
    fun traceResult(trace: AdTraceContext?, result: String, reason: String?) = reportAttemptFinished(trace, result, reason)

    /** Runs an ad log report (the coroutine body the screens start) in the caller's scope. */
    suspend fun traceEvent(report: AdLogReport) = coroutineScope { report(this) }
}
