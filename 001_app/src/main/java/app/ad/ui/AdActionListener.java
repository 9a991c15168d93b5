package app.ad.ui;

import coroutines.CoroutineContextHolder;
import coroutines.DefaultContext;
import coroutines.InterceptorKey;

import app.tasks.AppDispatchers;
import app.tasks.BaseCoroutine;
import app.tasks.CoroutineExceptionHandling;
import app.tasks.CoroutineStart;
import app.tasks.ScopeCoroutine;

import android.view.View;

import com.fenmero.shadow.core.runtime.ShadowActivity;

import ad.preload.AdLogReport;
import ad.preload.AdTracer;

import app.ad.model.AdConfig;

import ad.trace.AdTraceContext;

import scheduler.MainDispatcher;

/**
 * Handles both the click and the close button of the image ad screen. Both constructors take the
 * same three arguments, and only their order decides which action the listener performs.
 */
public final class AdActionListener implements View.OnClickListener {
    public final int action; // 0 = click, 1 = close
    public final AdImageFragment fragment;
    public final AdConfig adData;
    public final AdTraceContext adTrace;

    /**
     * The order (fragment, adData, adTrace) builds a close listener.
     */
    public AdActionListener(
            AdImageFragment fragment, AdConfig adData, AdTraceContext adTrace
    ) {
        this.action = 1;
        this.fragment = fragment;
        this.adData = adData;
        this.adTrace = adTrace;
    }

    /**
     * The order (adTrace, fragment, adData) builds a click listener.
     */
    public AdActionListener(
            AdTraceContext adTrace, AdImageFragment fragment, AdConfig adData
    ) {
        this.action = 0;
        this.adTrace = adTrace;
        this.fragment = fragment;
        this.adData = adData;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0 -> {
                AdTracer.traceEvent(AdTracer.INSTANCE, adTrace,
                        "ad_click", null, null,
                        null, null, null, null, null,
                        null, null, null, 8188
                );

                // If openUrl throws, the click report, finish() and the success trace below are
                // all skipped, and only the ad_click event has been recorded.
                fragment.openUrl(adData.urlViews, adData.inApp, adTrace);
                AdLogReport data = new AdLogReport(adData.id, "click", null);
                DefaultContext emptyContext = DefaultContext.INSTANCE;
                // (3 & 1) is always nonzero, so the second argument is always the empty context as
                // well.
                CoroutineContextHolder coroutineContext = CoroutineExceptionHandling.combineContexts(
                        emptyContext, (3 & 1) != 0 ? emptyContext : null, true);
                MainDispatcher dispatcher = AppDispatchers.DEFAULT;
                // The default dispatcher is added only when the context is not already that
                // dispatcher and holds no interceptor. An existing interceptor is kept.
                CoroutineContextHolder launchContext =
                        coroutineContext != dispatcher && coroutineContext.get(InterceptorKey.KEY) == null
                                ? coroutineContext.plus(dispatcher) : coroutineContext;
                BaseCoroutine coroutine = new ScopeCoroutine(launchContext, true);
                // The report is started without being awaited, so finish() runs right after it.
                coroutine.start(CoroutineStart.DEFAULT, coroutine, data);

                ((ShadowActivity) fragment.requireActivity()).finish();
                AdTracer.INSTANCE.traceResult(adTrace,
                        "success",
                        "user_click"
                );
            }
            case 1 -> {
                ((ShadowActivity) fragment.requireActivity()).finish();
                AdLogReport data = new AdLogReport(adData.id, "close", null);
                DefaultContext emptyContext = DefaultContext.INSTANCE;
                CoroutineContextHolder coroutineContext = CoroutineExceptionHandling.combineContexts(
                        emptyContext, (3 & 1) != 0 ? emptyContext : null, true);
                MainDispatcher dispatcher = AppDispatchers.DEFAULT;
                CoroutineContextHolder launchContext =
                        coroutineContext != dispatcher && coroutineContext.get(InterceptorKey.KEY) == null
                                ? coroutineContext.plus(dispatcher) : coroutineContext;
                BaseCoroutine coroutine = new ScopeCoroutine(launchContext, true);
                coroutine.start(CoroutineStart.DEFAULT, coroutine, data);
                AdTracer.INSTANCE.traceResult(adTrace,
                        "cancelled",
                        "user_close"
                );
            }
        }
    }
}
