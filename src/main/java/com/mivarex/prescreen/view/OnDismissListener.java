/*
 * Declares one no-argument onDismiss callback that implementing classes provide.
 */
package com.mivarex.prescreen.view;

public interface OnDismissListener {
    void onDismiss();
}
