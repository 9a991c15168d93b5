/*
 * Shows an ad with an image and a text exit view, reports its display, and runs a countdown job
 * tied to the exit view until the fragment's view is destroyed. The countdown job is kept in adJob
 * so onDestroyView can cancel it. The clicked flag is shared with the close listener, which
 * finishes the activity only once the flag is set.
 */
package app.ad.ui;

import kotlin.jvm.internal.Intrinsics;

import fragment.ViewLifecycle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import java.util.concurrent.atomic.AtomicBoolean;

import util.ScopeImage;

import ad.preload.AdLogReport;
import ad.preload.AdViewVisibilityTracker;

import app.ad.model.AdConfig;
import app.ad.model.AdTracePayload;

import ad.trace.AdTraceContext;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

/**
 * 展示图片广告的 Fragment。
 * 支持点击跳转链接，以及倒计时关闭功能。
 */
public final class AdTextFragment extends AdBaseFragment {
    public AdConfig adData;
    /**
     * Holds the running countdown. It is null before onViewCreated, after onDestroyView, or when
     * the ad config was missing.
     */
    public Job adJob;

    /**
     * Starts false for each fragment instance and is read by the close listener on every exit tap;
     * it is not reset when the view is destroyed.
     */
    public final AtomicBoolean clicked = new AtomicBoolean(false);

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.arguments;
        if (bundle != null) {
            adData = bundle.getParcelable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(1141571616, container, false);
    }

    @Override public void onDestroyView() {
        called = true;
        // The countdown was launched in the scope taken from this fragment as lifecycle owner
        // rather than from its view, so it is cancelled here explicitly and the reference cleared.
        // A null job, as when the config was missing, is skipped.
        Job scopeCoroutine = this.adJob;
        if (scopeCoroutine != null) {
            scopeCoroutine.cancel(null);
        }
        adJob = null;
    }

    @Override
    public void onViewCreated(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        AdConfig adData = this.adData;
        if (adData == null) return;

        ImageView imageView = view.findViewById(R.id.ad_image);
        AdTracePayload payload = adData.trace;
        // A missing trace payload yields a null context shared by the tracker and both listeners.
        AdTraceContext context = payload != null ? payload.toAdPayload() : null;
        Intrinsics.checkNotNull(imageView);
        ViewLifecycle lifecycle = viewLifecycleOwner;
        if (lifecycle == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner for " + this
                    + " when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        AdViewVisibilityTracker imageTracker =
                new AdViewVisibilityTracker(imageView, lifecycle, context);
        ScopeImage.loadImage(imageView, adData.images,
                new functions.MethodReference(0, imageTracker,
                        AdViewVisibilityTracker.class, "imageLoaded",
                        "imageLoaded()V", 0, 0, 4
                ),
                new functions.MethodReference(0, imageTracker,
                        AdViewVisibilityTracker.class, "imageFailed",
                        "imageFailed()V", 0, 0, 5
                )
        );

        imageView.setOnClickListener(new AdClickListener(context, adData, this));

        // Here the show report is sent after the image load and the click listener are set up, the
        // reverse of the order in the image-only fragment.
        AdLogReport data = new AdLogReport(adData.id, "show", null);
        EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
        CoroutineContext coroutineContext = emptyContext.plus(
                (3 & 1) != 0 ? emptyContext : null);
        CoroutineDispatcher dispatcher = Dispatchers.getDefault();
        CoroutineContext launchContext =
                coroutineContext != dispatcher && coroutineContext.get(ContinuationInterceptor.Key) == null
                        ? coroutineContext.plus(dispatcher) : coroutineContext;
        CoroutineScope coroutine = CoroutineScopeKt.CoroutineScope(launchContext);
        BuildersKt.launch(coroutine, emptyContext, CoroutineStart.DEFAULT, data);

        TextView exitView = view.findViewById(1141375282);
        exitView.setOnClickListener(new AdClickListener(adData, this, context));

        // The countdown value, the exit view and this fragment are handed to the countdown task.
        // The returned job is stored so it can be cancelled with the view.
        long countdown = adData.countdown;
        adJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), emptyContext,
                CoroutineStart.DEFAULT, new AdCountdown(countdown, exitView, this));
    }
}
