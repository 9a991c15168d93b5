package app.ad.ui;

import app.tasks.AppDispatchers;
import app.tasks.BaseCoroutine;
import app.tasks.CoroutineExceptionHandling;
import app.tasks.CoroutineStart;
import app.tasks.ScopeCoroutine;

import coroutines.CoroutineContextHolder;
import coroutines.DefaultContext;
import coroutines.InterceptorKey;

import com.fenmero.shadow.core.runtime.ShadowActivity;

import ad.preload.AdLogReport;
import ad.preload.AdTracer;

import app.ad.model.AdConfig;

import ad.trace.AdTraceContext;

import scheduler.MainDispatcher;

import android.view.View;

/**
 * Click and close handler for the text ad screen. The constructor overload used fixes the action.
 */
public final class AdClickListener implements View.OnClickListener {
    public final AdTraceContext adTrace;
    public final AdConfig adData;
    public final AdTextFragment fragment;
    public final int action; // 0 = click, 1 = close

    /**
     * The order (adTrace, adData, fragment) builds a click listener.
     */
    public AdClickListener(
            AdTraceContext adTrace, AdConfig adData, AdTextFragment fragment
    ) {
        this.action = 0;
        this.adTrace = adTrace;
        this.adData = adData;
        this.fragment = fragment;
    }

    /**
     * The order (adData, fragment, adTrace) builds a close listener.
     */
    public AdClickListener(
            AdConfig adData, AdTextFragment fragment, AdTraceContext adTrace
    ) {
        this.action = 1;
        this.adData = adData;
        this.fragment = fragment;
        this.adTrace = adTrace;
    }

    @Override public void onClick(View v) {
        switch (action) {
            case 0 -> {
                AdTracer.traceEvent(AdTracer.INSTANCE, adTrace,
                        "ad_click", null, null,
                        null, null, null, null, null,
                        null, null, null, 8188
                );

                // Unlike the image listener, the click report starts before openUrl, so it is sent
                // even when opening the link throws.
                AdLogReport data = new AdLogReport(adData.id, "click", null);
                DefaultContext emptyContext = DefaultContext.INSTANCE;
                // (3 & 1) is always nonzero, so the empty context is passed twice.
                CoroutineContextHolder coroutineContext = CoroutineExceptionHandling.combineContexts(
                        emptyContext, (3 & 1) != 0 ? emptyContext : null, true);
                MainDispatcher dispatcher = AppDispatchers.DEFAULT;
                // The default dispatcher is added only if the context has no interceptor and is
                // not already that dispatcher.
                CoroutineContextHolder launchContext =
                        coroutineContext != dispatcher && coroutineContext.get(InterceptorKey.KEY) == null
                                ? coroutineContext.plus(dispatcher) : coroutineContext;
                BaseCoroutine coroutine = new ScopeCoroutine(launchContext, true);
                coroutine.start(CoroutineStart.DEFAULT, coroutine, data);
                fragment.openUrl(adData.urlViews, adData.inApp, adTrace);
                ((ShadowActivity) fragment.requireActivity()).finish();
                AdTracer.INSTANCE.traceResult(adTrace,
                        "success",
                        "user_click"
                );
            }
            case 1 -> {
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
                // Close does nothing visible until the fragment's clicked flag is set. The close
                // report still goes out on every tap, so each early tap logs its own "close".
                if (fragment.clicked.get()) {
                    ((ShadowActivity) fragment.requireActivity()).finish();
                    AdTracer.INSTANCE.traceResult(adTrace,
                            "cancelled",
                            "user_close"
                    );
                }
            }
        }
    }
}
