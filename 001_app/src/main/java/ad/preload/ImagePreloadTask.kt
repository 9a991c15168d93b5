/*
 * Splits the ad's comma-separated images into trimmed, non-blank URLs and returns whatever
 * ImageCheckFunction gives back.
 */
package ad.preload

import ad.trace.AdTraceContext
import ad.validation.ImageCheckFunction
import app.ad.model.AdInfo
import kotlinx.coroutines.CoroutineScope

/**
 * 图片预加载任务
 * 负责验证和预加载广告图片，返回可用的图片URL列表
 */
internal suspend fun CoroutineScope.imagePreload(config: AdInfo, trace: AdTraceContext?): List<String> {
    return if (config.images.isBlank()) {
        emptyList()
    } else {
        val imageUrls = config.images.split(",").map { it.trim() }.filter { it.isNotBlank() }
        // Input such as ", ," is not blank but filters down to nothing, so no check runs.
        if (imageUrls.isEmpty()) {
            emptyList()
        } else {
            ImageCheckFunction( urls = imageUrls, trace = trace)()
        }
    }
}
