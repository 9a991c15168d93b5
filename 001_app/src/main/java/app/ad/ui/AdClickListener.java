/*
 * Handles taps on the text-fragment ad screen: a tap on the image records a click, opens the ad
 * link and closes the activity, and a tap on the exit view records a close. Unlike the
 * image-screen listener, a close finishes the activity and traces a cancelled result only once the
 * fragment's clicked flag is set. Before that, the tap just sends the close report. Each report
 * goes out in its own coroutine on the Default dispatcher.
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

import com.fenmero.shadow.core.runtime.ShadowActivity;

import ad.preload.AdLogReport;
import ad.preload.AdTracer;

import app.ad.model.AdConfig;

import ad.trace.AdTraceContext;

import android.view.View;

public final class AdClickListener implements View.OnClickListener {
    public final AdTraceContext adTrace;
    public final AdConfig adData;
    public final AdTextFragment fragment;
    public final int action; // 0 = click, 1 = close

    /**
     * The trace-first argument order makes a click listener; the other constructor, with the
     * config first, makes a close listener.
     */
    public AdClickListener(
            AdTraceContext adTrace, AdConfig adData, AdTextFragment fragment
    ) {
        this.action = 0;
        this.adTrace = adTrace;
        this.adData = adData;
        this.fragment = fragment;
    }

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

                // The click report is launched before openUrl, so it is sent even when opening the
                // link throws and the finish and success trace are skipped.
                AdLogReport data = new AdLogReport(adData.id, "click", null);
                EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
                // The constant condition always yields the empty context, which lacks an
                // interceptor and so is given the Default dispatcher. The resulting scope has no
                // tie to the fragment's lifecycle.
                CoroutineContext coroutineContext = emptyContext.plus(
                        (3 & 1) != 0 ? emptyContext : null);
                CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                CoroutineContext launchContext =
                        coroutineContext != dispatcher && coroutineContext.get(ContinuationInterceptor.Key) == null
                                ? coroutineContext.plus(dispatcher) : coroutineContext;
                CoroutineScope coroutine = CoroutineScopeKt.CoroutineScope(launchContext);
                BuildersKt.launch(coroutine, emptyContext, CoroutineStart.DEFAULT, data);
                fragment.openUrl(adData.url, adData.inApp, adTrace);
                ((ShadowActivity) fragment.requireActivity()).finish();
                AdTracer.INSTANCE.traceResult(adTrace,
                        "success",
                        "user_click"
                );
            }
            case 1 -> {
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
                // The close report is sent on every tap, even while the flag is false and the
                // screen stays open, so repeated early taps each produce a report.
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
