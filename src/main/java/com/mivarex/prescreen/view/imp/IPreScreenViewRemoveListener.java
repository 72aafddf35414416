package com.mivarex.prescreen.view.imp;

/**
 * Told when the overlay window goes away (ViewManager to PrescreenView).
 */
public interface IPreScreenViewRemoveListener {
    void viewDismiss(boolean isLongPressHome, boolean isExit);
}
