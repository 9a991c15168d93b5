package com.fenmero.shadow.black;

import android.app.Application;

/** The framework's start: the host's (and each slot process's) Application. */
public class BlackShadowApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        BlackShadow.get().init(this);
    }
}
