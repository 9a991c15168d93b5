package com.fenmero.shadow.core.runtime;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import fragment.JobKey;

/**
 * Hosts one plug-in screen, a {@link JobKey}, for as long as the activity lives; the screen
 * finishes the activity when it is done.
 * Intent contract: extra {@link #EXTRA_FRAGMENT} ("fragment") is the class name of the JobKey
 * subclass to show (public no-argument constructor; the plug-in picks it, e.g. from the ad's mode),
 * and all the intent's extras become the fragment's arguments, so the ad (a Parcelable) goes under
 * "data". Without a fragment class name there is nothing to show and the activity finishes.
 */
public class ShadowActivity extends Activity {
    public static final String EXTRA_FRAGMENT = "fragment";
    public JobKey fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
        if (name == null) {
            finish();
            return;
        }
        try {
            fragment = (JobKey) Class.forName(name, true, getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create fragment " + name, e);
        }
        Bundle arguments = getIntent().getExtras();
        fragment.attach(this, arguments);
        fragment.performCreate(savedInstanceState);
        ViewGroup content = findViewById(android.R.id.content);
        View view = fragment.performCreateView(getLayoutInflater(), content);
        if (view != null) setContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (fragment != null) fragment.dispatch(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragment != null) fragment.dispatch(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        if (fragment != null) fragment.dispatch(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (fragment != null) fragment.dispatch(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (fragment != null) fragment.performDestroy();
        super.onDestroy();
    }
}
