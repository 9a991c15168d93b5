package com.fenmero.injector.ad

import ad.preload.preload
import ad.trace.AdTraceContext
import ad.trace.AdTraceMeta
import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ad.model.AdInfo
import app.ad.model.BaseResult
import app.util.AdLogger
import app.util.post
import com.fenmero.injector.hostlib.HostLib
import fragment.ViewLifecycle
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The ad plug-in's start: fetches the ad config from the ad server, preloads the ad and hands it
 * to the ad screen. The flow runs in the activity's lifecycle scope, so destroying it cancels it.
 */
class MainActivity : Activity(), LifecycleOwner {
    private val activityLifecycle = ViewLifecycle()
    override val lifecycle: Lifecycle get() = activityLifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        AdLogger.init(this)
        lifecycleScope.launch {
            val answer = withContext(Dispatchers.IO) {
                post(AD_CONFIG_PATH, "{}", BaseResult.Companion.serializer<AdInfo>(AdInfo.Companion.serializer()))
            } as BaseResult<*>?
            val ad = answer?.result as? AdInfo
            if (ad == null) {
                AdLogger.log("no ad: ${answer?.message}")
                return@launch
            }
            // An ad without a delivery id is shown untraced.
            val trace = ad.deliveryId?.let {
                AdTraceContext.copyWithAdPluginVersion(AdTraceContext(AdTraceMeta(ad.id, it), HostLib.getAppID(), UUID.randomUUID().toString(), null, null, null), 0)
            }
            preload(ad, trace)
        }
    }

    override fun onStart() {
        super.onStart()
        activityLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        activityLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        activityLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        activityLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        activityLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }

    companion object {
        /** The ad server's ad config endpoint. */
        const val AD_CONFIG_PATH = "/ad/config"
    }
}
