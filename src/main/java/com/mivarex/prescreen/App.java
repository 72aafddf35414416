package com.mivarex.prescreen;

import android.app.Application;
import android.content.Context;

import com.mivarex.prescreen.core.TaskManager;
import com.mivarex.prescreen.database.quickstart.QuickStartRepository;
import com.mivarex.prescreen.formiuihome.provider.PreScreenProvider;
import com.mivarex.prescreen.quickstart.QuickStartManager;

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
        // The update library, before any screen asks it (SettingsActivity's update row).
        PreScreenProvider.initUpgrade(this);
        // The quick-start table is seeded from the assets off the main thread.
        QuickStartRepository.initContext(this);
        QuickStartManager.initContext(this);
        TaskManager.getDefault().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                QuickStartRepository.getDefault().initConfigs();
            }
        });
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public Application getApplication() {
        return this;
    }
}
