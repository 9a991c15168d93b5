package app.ad.ui;

import checks.Intrinsics;

import fragment.ViewLifecycle;

import app.tasks.AppDispatchers;
import app.tasks.BaseCoroutine;
import app.tasks.CoroutineExceptionHandling;
import app.tasks.CoroutineStart;
import app.tasks.ScopeCoroutine;

import coroutines.CoroutineContextHolder;
import coroutines.DefaultContext;
import coroutines.InterceptorKey;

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

import scheduler.MainDispatcher;

/**
 * Image ad screen with a picture that opens the ad link and an exit view that closes the screen.
 */
public final class AdImageFragment extends AdBaseFragment {
    public AdConfig adData;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.arguments;
        if (bundle != null) {
            // Without a "data" argument, adData stays null and onViewCreated returns before
            // attaching any listener.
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

        // The show report is started as soon as the view exists, before the image has loaded or
        // failed. It is sent again every time the view is recreated.
        AdLogReport data = new AdLogReport(adData.id, "show", null);
        DefaultContext emptyContext = DefaultContext.INSTANCE;
        // (3 & 1) is always nonzero, so the empty context is passed twice.
        CoroutineContextHolder coroutineContext = CoroutineExceptionHandling.combineContexts(
                emptyContext, (3 & 1) != 0 ? emptyContext : null, true);
        MainDispatcher dispatcher = AppDispatchers.DEFAULT;
        CoroutineContextHolder launchContext =
                coroutineContext != dispatcher && coroutineContext.get(InterceptorKey.KEY) == null
                        ? coroutineContext.plus(dispatcher) : coroutineContext;
        BaseCoroutine coroutine = new ScopeCoroutine(launchContext, true);
        coroutine.start(CoroutineStart.DEFAULT, coroutine, data);

        ImageView imageView = view.findViewById(R.id.ad_image);
        AdTracePayload payload = adData.trace;
        // The trace context is null when the ad has no trace payload. It is passed on as null to
        // the tracker and to both listeners.
        AdTraceContext context = payload != null ? payload.toTraceContext() : null;
        Intrinsics.checkNotNull(imageView);
        ViewLifecycle lifecycle = viewLifecycleOwner;
        // With no view lifecycle, this throws instead of tracking visibility against a missing
        // owner.
        if (lifecycle == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner for " + this
                    + " when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        // The tracker learns whether the image loaded or failed through the two method references
        // given to loadImage.
        AdViewVisibilityTracker imageTracker =
                new AdViewVisibilityTracker(imageView, lifecycle, context);
        ScopeImage.loadImage(imageView, adData.imageUrls,
                new functions.MethodReference(0, imageTracker,
                        AdViewVisibilityTracker.class, "imageLoaded",
                        "imageLoaded()V", 0, 0, 2
                ),
                new functions.MethodReference(0, imageTracker,
                        AdViewVisibilityTracker.class, "imageFailed",
                        "imageFailed()V", 0, 0, 3
                )
        );

        // The order (context, this, adData) picks the click action.
        imageView.setOnClickListener(new AdActionListener(context, this, adData));

        ImageView exitView = view.findViewById(R.id.ad_exit_view);
        // The order (this, adData, context) picks the close action.
        exitView.setOnClickListener(new AdActionListener(this, adData, context));
    }
}
