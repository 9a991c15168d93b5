/*
 * Runs image preloading and URL validation for one ad at the same time. It stores the rebuilt ad
 * config and its trace data in AdHandoff.current. It then either clears that handoff or calls
 * AdHandoff.launchPlugin once the rest of the ad's configured delay has passed. Trace events
 * report the outcome along the way, and cancellation clears the handoff and is rethrown, while
 * other exceptions are reported and swallowed.
 */
package ad.preload

import ad.preload.AdLogReport
import ad.trace.AdTraceContext
import android.os.SystemClock
import app.ad.model.AdInfo
import app.ad.model.AdConfig
import app.ad.model.AdTracePayload
import app.util.AdLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 广告预加载任务
 * 负责协调图片预加载和URL验证的完整流程
 */
internal suspend fun CoroutineScope.preload(config: AdInfo, trace: AdTraceContext?) {
    val tracer = AdTracer
    try {
        AdLogger.log("广告延时: ${config.delay} 毫秒")
        // elapsedRealtime is monotonic, so the measured total is not affected by wall-clock
        // changes.
        val startTime = SystemClock.elapsedRealtime()
        
        // 并行执行图片预加载和URL验证
        val imagePreloadDeferred = async { imagePreload(config = config, trace = trace) }
        // Both children start before either await, so the total time is roughly that of the slower
        // task, not the sum of both.
        val urlValidationDeferred = async { validateUrls(config = config, trace = trace) }
        
        // 等待所有任务完成
        val imagePreloadResult = imagePreloadDeferred.await()
        val urlValidation = urlValidationDeferred.await()
        val validatedUrls = urlValidation.availableUrls
        
        // 记录处理结果
        if (imagePreloadResult.isNotEmpty()) {
            AdLogger.log("图片预加载完成，可用链接: ${imagePreloadResult.joinToString()}")
        } else {
            AdLogger.log("图片预加载失败，使用原始链接")
        }
        AdLogger.log("URLs 验证完成，可用链接: ${validatedUrls.joinToString()}")
        
        // The fallback keeps the original comma-separated string, including any blank entries. On
        // success, the preloaded URLs are joined with "," and no spaces.
        val updatedImageUrls = if (imagePreloadResult.isEmpty()) {
            // 图片预加载失败时的回退逻辑
            config.images
        } else {
            // 图片预加载成功，使用预加载后的图片URL
            imagePreloadResult.joinToString(",")
        }
        
        // 保存更新后的广告数据及追踪信息，供后续步骤使用
        AdHandoff.current = AdConfig.copy(
            AdInfo(config.id, config.mode, updatedImageUrls, config.countdown, config.delay, config.inApp, validatedUrls, config.deliveryId).toAdConfig(),
            trace?.let {
                // The payload is built only when trace is non-null; otherwise null is passed.
                AdTracePayload(it.meta.deliveryId, it.meta.materialId, it.appId, it.attemptId, it.hostVersion, it.mainPluginVersion, it.adPluginVersion)
            }
        )
        
        val endTime = SystemClock.elapsedRealtime()
        val totalTime = endTime - startTime
        val adDelay = config.delay
        AdLogger.log("图片预加载和URL验证总耗时: ${totalTime}ms")
        
        // Launched on GlobalScope, so it is neither awaited nor cancelled with the calling scope.
        GlobalScope.launch { tracer.traceEvent(AdLogReport(config.id, "ad_init_result", "init")) }
        
        // 上报预加载结果，各计数上限为 1000
        val configuredImageCount = config.images.split(",").count { it.isNotBlank() }
        // A missing image takes precedence. With images but no URLs, the validation reason is
        // used, or "url_unavailable" when that reason is null.
        val failureReason = when {
            imagePreloadResult.isEmpty() -> "image_unavailable"
            validatedUrls.isEmpty() -> urlValidation.failureReason ?: "url_unavailable"
            else -> null
        }
        // The image argument is null only when at least as many images were preloaded as
        // configured, and at least one was. For example, with 3 configured and 2 preloaded, it is
        // "image_unavailable" even though the overall result is success.
        tracer.reportEvent(
            trace,
            "ad_preload_result",
            if (failureReason == null) "success" else "failure",
            failureReason,
            totalTime,
            configuredImageCount.coerceAtMost(1000),
            imagePreloadResult.size.coerceAtMost(1000),
            config.testUrl.size.coerceAtMost(1000),
            validatedUrls.size.coerceAtMost(1000),
            if (imagePreloadResult.size >= configuredImageCount && imagePreloadResult.isNotEmpty()) null else "image_unavailable",
            urlValidation.failureReason
        )
        
        when {
            imagePreloadResult.isEmpty() || validatedUrls.isEmpty() -> {
                AdLogger.log("没有可用的图片或URL，跳过此广告")
                // Attempt finished (failure)
                tracer.reportAttemptFinished(trace, "failure", failureReason ?: "url_unavailable")
                AdHandoff.clearCurrent(trace)
            }
            // The delay is already used up. For example, with a delay of 2000 and a total of 2300,
            // the plugin launches at once.
            totalTime >= adDelay -> {
                AdLogger.log("处理时间超过延迟时间，直接进入下一步")
                AdHandoff.launchPlugin(trace)
            }
            else -> {
                // For example, with a delay of 2000 and a total of 800, the wait is 1200 ms.
                val remainingDelay = adDelay - totalTime
                AdLogger.log("剩余延迟时间: ${remainingDelay}ms")
                val delayStartTime = SystemClock.elapsedRealtime()
                // 抽出延时事件：开始
                tracer.reportEvent(trace, "ad_delay_started")
                // A cancellable suspension; cancellation here leads to the CancellationException
                // branch.
                delay(remainingDelay)
                // 抽出延时事件：结束
                tracer.reportEvent(trace, "ad_delay_finished", durationMs = SystemClock.elapsedRealtime() - delayStartTime)
                AdHandoff.launchPlugin(trace)
            }
        }
    } catch (e: CancellationException) {
        // Cancelled with the calling scope: not a preload failure. The handoff is dropped and the
        // cancellation goes on to the caller.
        AdHandoff.clearCurrent(trace)
        throw e
    } catch (e: Exception) {
        // Other exceptions from the steps above are reported and not rethrown.
        tracer.reportEvent(trace, "ad_preload_result", "failure", "preload_exception")
        // Attempt finished (failure)
        tracer.reportAttemptFinished(trace, "failure", "preload_exception")
        AdHandoff.clearCurrent(trace)
    }
}
