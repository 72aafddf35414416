/*
 * Holds one process-wide instance that keeps a context and, when created from an activity, a weak
 * reference to that activity. getInstance builds the instance once using double-checked locking on
 * a volatile field, onDestroy drops it so the next getInstance builds a new one, and init replaces
 * the stored context.
 */
package com.mivarex.prescreen.formiuihome;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class AssistantApplication {
    private static final String TAG = "AssistantApplication";
    private static volatile AssistantApplication sInstance;

    private Context mContext;
    private WeakReference<Activity> mReference;

    private AssistantApplication(Context context) {
        if (context instanceof Activity) {
            mReference = new WeakReference<>((Activity) context);
            mContext = ((Activity) context).getApplication();
        } else {
            mContext = context;
        }
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static AssistantApplication getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AssistantApplication.class) {
                if (sInstance == null) {
                    sInstance = new AssistantApplication(context);
                }
            }
        }
        return sInstance;
    }

    public static void onDestroy() {
        sInstance = null;
    }

    public Context getAppContext() {
        return mContext;
    }

    /**
     * Returns null when the instance was built from a non-activity context or when the activity
     * has already been collected.
     */
    public Activity getActivity() {
        return mReference != null ? mReference.get() : null;
    }

    public void init(Context context) {
        mContext = context;
    }

}
