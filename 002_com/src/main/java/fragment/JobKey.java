package fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * The ad screens' fragment base (androidx.fragment is not available). ShadowActivity attaches it
 * and drives it: performCreate runs onCreate, performCreateView inflates the view and runs
 * onViewCreated with viewLifecycleOwner set, dispatch moves both lifecycles, performDestroy tears
 * the view down (onDestroyView) and then the fragment. onCreate and onDestroyView overrides must
 * set {@code called} (super does), as with androidx's Fragment.
 */
public class JobKey implements LifecycleOwner {
    public Bundle arguments;
    public ViewLifecycle viewLifecycleOwner;
    private View view;
    public boolean called;
    private final ViewLifecycle lifecycle = new ViewLifecycle();
    private Activity activity;

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public void onCreate(Bundle savedInstanceState) {
        called = true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void onViewCreated(View view) {
    }

    public void onDestroyView() {
        called = true;
    }

    public final Activity requireActivity() {
        if (activity == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return activity;
    }

    public final Context requireContext() {
        return requireActivity();
    }

    public final void startActivity(Intent intent) {
        requireActivity().startActivity(intent);
    }

    public final void attach(Activity activity, Bundle arguments) {
        this.activity = activity;
        this.arguments = arguments;
    }

    public final void performCreate(Bundle savedInstanceState) {
        called = false;
        onCreate(savedInstanceState);
        if (!called) throw new IllegalStateException("Fragment " + this + " did not call through to super.onCreate()");
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    public final View performCreateView(LayoutInflater inflater, ViewGroup container) {
        viewLifecycleOwner = new ViewLifecycle();
        view = onCreateView(inflater, container);
        if (view == null) {
            viewLifecycleOwner = null;
            return null;
        }
        onViewCreated(view);
        viewLifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        return view;
    }

    /** ON_START / ON_RESUME reach the fragment before its view, ON_PAUSE / ON_STOP the view first. */
    public final void dispatch(Lifecycle.Event event) {
        boolean up = event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_RESUME;
        if (up) lifecycle.handleLifecycleEvent(event);
        if (viewLifecycleOwner != null) viewLifecycleOwner.handleLifecycleEvent(event);
        if (!up) lifecycle.handleLifecycleEvent(event);
    }

    public final void performDestroy() {
        if (view != null) {
            viewLifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
            called = false;
            onDestroyView();
            if (!called) throw new IllegalStateException("Fragment " + this + " did not call through to super.onDestroyView()");
            view = null;
            viewLifecycleOwner = null;
        }
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        activity = null;
    }
}
