package com.mivarex.launcherlibrary;

import android.view.WindowManager;
import com.mivarex.launcherlibrary.ILauncherOverlayCallback;

/** What a launcher calls on the overlay service that it binds. */
interface ILauncherOverlay {
    void startScroll();
    void onScroll(float progress);
    void endScroll(int animation);
    void windowAttached(in WindowManager.LayoutParams layoutParams, ILauncherOverlayCallback callbacks, int clientOptions);
    void windowDetached(boolean isOpaque);
    void closeOverlay(int commandOptions);
    void onPause();
    void onResume();
    void openOverlay(int animation);
    boolean isPrescreenVisible();
}
