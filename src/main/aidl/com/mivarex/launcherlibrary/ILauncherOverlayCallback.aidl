package com.mivarex.launcherlibrary;

/** What the overlay tells the launcher that attached it. */
interface ILauncherOverlayCallback {
    void overlayAttached(boolean attached);
    void overlayScrollChanged(float progress);
    void overlayStatusChanged(int status);
}
