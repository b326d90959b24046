/*
 * Application.onCreate runs before any activity, so every screen finds the URLs and cache files
 * already set.
 */
package com.app.readyvax;

import android.app.Application;

/**
 * Sets up FrontEngine when the app's process starts, before any screen or service uses it.
 */
public class ReadyVaxApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FrontEngine.init(this);
    }
}
