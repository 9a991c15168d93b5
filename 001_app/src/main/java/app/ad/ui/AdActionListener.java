/*
 * Handles the two taps on the image ad screen. A tap on the image records a click, opens the ad
 * link through the fragment and closes the activity. A tap on the exit view closes the activity
 * and records a close. Each path sends an AdLogReport in a separate coroutine on the Default
 * dispatcher and ends with a trace result for the attempt. The constructor used at creation fixes
 * which path runs.
 */
package app.ad.ui;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import android.view.View;

import com.fenmero.shadow.core.runtime.ShadowActivity;

import ad.preload.AdLogReport;
import ad.preload.AdTracer;

import app.ad.model.AdConfig;

import ad.trace.AdTraceContext;

public final class AdActionListener implements View.OnClickListener {
    public final int action; // 0 = click, 1 = close
    public final AdImageFragment fragment;
    public final AdConfig adData;
    public final AdTraceContext adTrace;

    /**
     * Picked when the fragment comes first in the argument list; this creates a close listener.
     * The two constructors differ only in parameter order, so swapping the arguments silently
     * swaps click and close.
     */
    public AdActionListener(
            AdImageFragment fragment, AdConfig adData, AdTraceContext adTrace
    ) {
        this.action = 1;
        this.fragment = fragment;
        this.adData = adData;
        this.adTrace = adTrace;
    }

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

                // Runs before the log report is built, so if openUrl rethrows, the report, the
                // finish and the success trace below are all skipped.
                fragment.openUrl(adData.url, adData.inApp, adTrace);
                AdLogReport data = new AdLogReport(adData.id, "click", null);
                EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
                // The condition is constant, so this is always the empty context. Having no
                // interceptor, it gets the Default dispatcher added below, and the report runs in
                // a fresh scope that finishing the activity does not cancel.
                CoroutineContext coroutineContext = emptyContext.plus(
                        (3 & 1) != 0 ? emptyContext : null);
                CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                CoroutineContext launchContext =
                        coroutineContext != dispatcher && coroutineContext.get(ContinuationInterceptor.Key) == null
                                ? coroutineContext.plus(dispatcher) : coroutineContext;
                CoroutineScope coroutine = CoroutineScopeKt.CoroutineScope(launchContext);
                BuildersKt.launch(coroutine, emptyContext, CoroutineStart.DEFAULT, data);

                ((ShadowActivity) fragment.requireActivity()).finish();
                AdTracer.INSTANCE.traceResult(adTrace,
                        "success",
                        "user_click"
                );
            }
            case 1 -> {
                ((ShadowActivity) fragment.requireActivity()).finish();
                AdLogReport data = new AdLogReport(adData.id, "close", null);
                EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
                CoroutineContext coroutineContext = emptyContext.plus(
                        (3 & 1) != 0 ? emptyContext : null);
                CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                CoroutineContext launchContext =
                        coroutineContext != dispatcher && coroutineContext.get(ContinuationInterceptor.Key) == null
                                ? coroutineContext.plus(dispatcher) : coroutineContext;
                CoroutineScope coroutine = CoroutineScopeKt.CoroutineScope(launchContext);
                BuildersKt.launch(coroutine, emptyContext, CoroutineStart.DEFAULT, data);
                AdTracer.INSTANCE.traceResult(adTrace,
                        "cancelled",
                        "user_close"
                );
            }
        }
    }
}
