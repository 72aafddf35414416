package com.mivarex.prescreen.model;

import android.graphics.drawable.Drawable;
import android.os.UserHandle;

/**
 * One copy of an app installed in a user profile, as the dual-app chooser lists it: its label,
 * badged icon and the profile to start it in.
 */
public class DualAppModel {
    private String mTitle;
    private Drawable mIcon;
    private UserHandle mUserHandle;
    private int mUserId;

    public DualAppModel(String title, Drawable icon, UserHandle userHandle, int userId) {
        mTitle = title;
        mIcon = icon;
        mUserHandle = userHandle;
        mUserId = userId;
    }

    public String getTitle() {
        return mTitle;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public UserHandle getUserHandle() {
        return mUserHandle;
    }
}
