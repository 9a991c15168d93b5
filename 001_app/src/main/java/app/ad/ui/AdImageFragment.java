/*
 * Shows an image ad read from the fragment arguments, reports its display, attaches a visibility
 * tracker to the image load, and wires the image and exit views to click and close listeners. The
 * view is inflated in onCreateView and filled in onViewCreated only when the ad config was found.
 */
package app.ad.ui;

import kotlin.jvm.internal.Intrinsics;

import fragment.ViewLifecycle;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import util.ScopeImage;

import ad.preload.AdLogReport;
import ad.preload.AdViewVisibilityTracker;

import app.ad.model.AdConfig;
import app.ad.model.AdTracePayload;

import ad.trace.AdTraceContext;

public final class AdImageFragment extends AdBaseFragment {
    public AdConfig adData;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments without a data entry leave adData null, and onViewCreated then returns before
        // sending any report or attaching listeners.
        Bundle bundle = this.arguments;
        if (bundle != null) {
            adData = bundle.getParcelable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(1141571615, container, false);
    }

    @Override public void onViewCreated(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        AdConfig adData = this.adData;
        if (adData == null) return;

        // The show report is launched before the image load starts, so it is sent whether the
        // image later loads or fails.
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

        ImageView imageView = view.findViewById(R.id.ad_image);
        AdTracePayload payload = adData.trace;
        // A config without a trace payload gives a null context, which is passed on to the tracker
        // and both listeners.
        AdTraceContext context = payload != null ? payload.toAdPayload() : null;
        Intrinsics.checkNotNull(imageView);
        ViewLifecycle lifecycle = viewLifecycleOwner;
        if (lifecycle == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner for " + this
                    + " when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        // The tracker is bound to the view's lifecycle, and the loader is given its imageLoaded
        // and imageFailed methods as the success and failure callbacks.
        AdViewVisibilityTracker imageTracker =
                new AdViewVisibilityTracker(imageView, lifecycle, context);
        ScopeImage.loadImage(imageView, adData.images,
                new functions.MethodReference(0, imageTracker,
                        AdViewVisibilityTracker.class, "imageLoaded",
                        "imageLoaded()V", 0, 0, 2
                ),
                new functions.MethodReference(0, imageTracker,
                        AdViewVisibilityTracker.class, "imageFailed",
                        "imageFailed()V", 0, 0, 3
                )
        );

        // The trace-first constructor makes this the click listener; the exit view below uses the
        // fragment-first constructor for close.
        imageView.setOnClickListener(new AdActionListener(context, this, adData));

        ImageView exitView = view.findViewById(R.id.ad_exit_view);
        exitView.setOnClickListener(new AdActionListener(this, adData, context));
    }
}
