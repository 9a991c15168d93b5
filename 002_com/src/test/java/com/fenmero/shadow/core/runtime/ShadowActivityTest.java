/*
 * Robolectric tests of ShadowActivity hosting a JobKey fragment whose class name travels in an
 * intent extra. Probe appends to the shared static calls list from both the fragment lifecycle and
 * its view lifecycle, so one test can check the whole interleaving from setup to destroy. NoSuper
 * leaves out super.onDestroyView(), and destroying its activity must throw IllegalStateException;
 * an intent naming no fragment makes the activity finish.
 */
package com.fenmero.shadow.core.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fragment.JobKey;
import fragment.ViewLifecycle;

@RunWith(RobolectricTestRunner.class)
public class ShadowActivityTest {
    /**
     * The list is static so the fragment classes, which the activity creates from a name, can
     * reach it; it outlives each test, so the lifecycle test clears it first.
     */
    static final List<String> calls = new ArrayList<>();

    /** Records what the host calls and the events of both lifecycles. */
    public static class Probe extends JobKey {
        TextView text;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The arguments carry the activity's intent extras: the intent sets "data" to "ad-1",
            // and "create ad-1" is expected.
            calls.add("create " + arguments.getString("data"));
            getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> calls.add("fragment " + event));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container) {
            text = new TextView(requireContext());
            return text;
        }

        @Override
        public void onViewCreated(View view) {
            // The view owner is still INITIALIZED here; its ON_CREATE follows only after
            // onViewCreated returns, as the expected order shows.
            calls.add("view created, owner " + viewLifecycleOwner.getCurrentState());
            viewLifecycleOwner.addObserver((LifecycleEventObserver) (owner, event) -> calls.add("view " + event));
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            calls.add("destroy view");
        }
    }

    /** Forgets super.onDestroyView(). */
    public static class NoSuper extends JobKey {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container) {
            return new View(requireContext());
        }

        @Override
        public void onDestroyView() {
        }
    }

    private static ActivityController<ShadowActivity> open(Class<?> fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShadowActivity.class).putExtra("data", "ad-1");
        // Without this extra, ShadowActivity has nothing to host and finishes, as the second test
        // expects.
        if (fragment != null) intent.putExtra(ShadowActivity.EXTRA_FRAGMENT, fragment.getName());
        return Robolectric.buildActivity(ShadowActivity.class, intent);
    }

    @Test
    public void hostsTheNamedFragmentThroughItsLifecycle() {
        calls.clear();
        ActivityController<ShadowActivity> controller = open(Probe.class).setup();
        Probe probe = (Probe) controller.get().fragment;
        assertSame(probe.text, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));
        assertSame(controller.get(), probe.requireActivity());
        // A late observer is brought up to the current state first.
        List<String> late = new ArrayList<>();
        ViewLifecycle view = probe.viewLifecycleOwner;
        view.addObserver((LifecycleEventObserver) (owner, event) -> late.add(event.name()));
        // Setup has already resumed the activity, so addObserver replays every event from
        // INITIALIZED up to RESUMED at once.
        assertEquals(List.of("ON_CREATE", "ON_START", "ON_RESUME"), late);

        controller.pause().stop().destroy();
        // On the way up the fragment's event comes before the view's, and on pause, stop and
        // destroy the view's comes first; onDestroyView runs between the view's ON_DESTROY and the
        // fragment's.
        assertEquals(List.of("create ad-1", "fragment ON_CREATE", "view created, owner INITIALIZED", "view ON_CREATE",
                "fragment ON_START", "view ON_START", "fragment ON_RESUME", "view ON_RESUME",
                "view ON_PAUSE", "fragment ON_PAUSE", "view ON_STOP", "fragment ON_STOP",
                "view ON_DESTROY", "destroy view", "fragment ON_DESTROY"), calls);
        assertEquals(Lifecycle.State.DESTROYED, view.getCurrentState());
        assertEquals(Lifecycle.State.DESTROYED, probe.getLifecycle().getCurrentState());
        // After destroy the fragment no longer holds its view owner or its activity, so
        // requireActivity throws.
        assertNull(probe.viewLifecycleOwner);
        assertThrows(IllegalStateException.class, probe::requireActivity);
    }

    @Test
    public void finishesWithoutAFragmentAndRejectsAMissingSuperCall() {
        assertTrue(open(null).setup().get().isFinishing());
        ActivityController<ShadowActivity> controller = open(NoSuper.class).setup();
        // The missing super call is detected during destroy, not during setup.
        assertThrows(IllegalStateException.class, () -> controller.pause().stop().destroy());
    }
}
