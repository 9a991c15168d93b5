/*
 * Checks the ad's testUrl list through UrlSource.validate, using UrlSource::isUrlAvailable for
 * each URL, and returns the available URLs with any failure reason.
 */
package ad.preload

import ad.trace.AdTraceContext
import ad.validation.UrlSource
import ad.validation.UrlValidationResult
import app.ad.model.AdInfo
import kotlinx.coroutines.CoroutineScope

/**
 * URL验证任务
 * 负责验证广告URL的可用性，返回可用的URL列表及失败原因
 */
internal suspend fun CoroutineScope.validateUrls(config: AdInfo, trace: AdTraceContext?): UrlValidationResult {
    return UrlSource.validate(
        source = config.testUrl,
        availabilityChecker = UrlSource::isUrlAvailable,
        trace = trace
    )
}
