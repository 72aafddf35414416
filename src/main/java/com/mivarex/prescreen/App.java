package com.mivarex.prescreen;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: the context that the overlay service, the provider and the quick-start
 * data reach through {@link #getInstance()}.
 */
public class App extends Application {
    private static App sInstance;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public Application getApplication() {
        return this;
    }
}
