package ad.preload

import ad.trace.AdTraceContext
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.SystemClock
import app.ad.model.AdConfig
import app.ad.ui.AdImageFragment
import app.ad.ui.AdTextFragment
import app.util.AdLogger
import com.fenmero.shadow.core.runtime.ShadowActivity

/** Hands the preloaded ad, with its trace, to the ad screen. */
object AdHandoff {
    /** The ad that the last preload kept. */
    @Volatile
    var current: AdConfig? = null

    /**
     * Opens the ad screen (ShadowActivity with the screen of the ad's mode) with the current ad under
     * "data" and traces ad_launch_result; a launch that fails finishes the attempt and clears the ad.
     */
    fun launchPlugin(trace: AdTraceContext?) {
        val config = current ?: return
        val start = SystemClock.elapsedRealtime()
        // The ad's mode picks the screen: "image" the image ad, "text" the countdown ad.
        val screen = when (config.mode) {
            "image" -> AdImageFragment::class.java
            "text" -> AdTextFragment::class.java
            else -> null
        }
        val reason = if (screen == null) "unsupported_mode" else try {
            val context = AdLogger.getContext()
            context.startActivity(
                Intent(context, ShadowActivity::class.java).putExtra(ShadowActivity.EXTRA_FRAGMENT, screen.name)
                    .putExtra("data", config).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            null
        } catch (e: ActivityNotFoundException) {
            "launch_rejected"
        } catch (e: SecurityException) {
            "launch_rejected"
        } catch (e: Exception) {
            "launch_exception"
        }
        AdTracer.reportEvent(trace, "ad_launch_result", if (reason == null) "success" else "failure", reason, SystemClock.elapsedRealtime() - start)
        if (reason != null) {
            AdTracer.reportAttemptFinished(trace, "failure", reason)
            clearCurrent(trace)
        }
    }

    /** Drops the current ad: the attempt of [trace] ends without a screen. */
    fun clearCurrent(trace: AdTraceContext?) {
        current = null
        AdLogger.log("ad handoff cleared, attempt ${trace?.attemptId}")
    }
}
