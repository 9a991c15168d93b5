package ad.preload

import ad.trace.AdTraceContext
import android.os.SystemClock
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import fragment.ViewLifecycle

/**
 * Traces how the ad image of a screen ends: ad_render_result (with the time since the view was
 * created) when it loads or fails, and ad_visible once the loaded image's view is resumed and shown.
 */
class AdViewVisibilityTracker(
    private val view: View,
    private val lifecycle: ViewLifecycle,
    private val trace: AdTraceContext?,
) {
    private val createdAt = SystemClock.elapsedRealtime()

    fun imageLoaded() {
        AdTracer.reportEvent(trace, "ad_render_result", "success", null, SystemClock.elapsedRealtime() - createdAt)
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event != Lifecycle.Event.ON_RESUME || !view.isShown) return
                lifecycle.removeObserver(this)
                AdTracer.reportEvent(trace, "ad_visible")
            }
        })
    }

    fun imageFailed() {
        AdTracer.reportEvent(trace, "ad_render_result", "failure", "image_render_failed", SystemClock.elapsedRealtime() - createdAt)
    }
}
