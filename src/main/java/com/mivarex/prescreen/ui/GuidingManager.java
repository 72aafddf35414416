package com.mivarex.prescreen.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.mivarex.prescreen.view.GuidingLayer;

/**
 * Shows the guiding layer (a mask with a hole over one card and a moving hint) over the host
 * page, once per {@link #init}: the host asks for it when the guide is due, the card starts it
 * where its hole is, and leaving the page ends it.
 */
public class GuidingManager {
    /**
     * The layer's own animation: the hint plays twice (2 x 2500 ms), then the mask fades (2000 ms).
     */
    private static final long GUIDING_DURATION = 2 * 2500 + 2000;

    private static GuidingManager sInstance;

    private ViewGroup mHost;
    private View mTarget;
    private int mGuideType;
    private GuidingLayer mLayer;

    private final Runnable mEndRunnable = new Runnable() {
        @Override
        public void run() {
            endGuiding();
        }
    };

    private GuidingManager() {
    }

    public static synchronized GuidingManager getInstance() {
        if (sInstance == null) {
            sInstance = new GuidingManager();
        }
        return sInstance;
    }

    /**
     * Prepares a guide of the given type over target, drawn in host (step and time are the
     * caller's record of the guide and when it was asked for).
     */
    public void init(ViewGroup host, View target, byte type, byte step, long time) {
        mHost = host;
        mTarget = target;
        mGuideType = type;
    }

    /**
     * True when a guide of this type was prepared and is not showing yet.
     */
    public boolean needGuiding(int type) {
        return mHost != null && mTarget != null && mGuideType == type && !isGuiding();
    }

    /**
     * The view's bounds in the host's coordinates, or null when it is not inside the host.
     */
    public Rect calculateHolePos(View view) {
        if (mHost == null || view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        try {
            mHost.offsetDescendantRectToMyCoords(view, rect);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return rect;
    }

    public void startGuiding(int left, int top, int right, int bottom) {
        if (mHost == null || isGuiding()) {
            return;
        }
        mLayer = new GuidingLayer(mHost.getContext());
        mHost.addView(mLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLayer.startGuiding(left, top, right, bottom);
        mHost.postDelayed(mEndRunnable, GUIDING_DURATION);
    }

    public boolean isGuiding() {
        return mLayer != null;
    }

    public void endGuiding() {
        if (mLayer == null) {
            mHost = null;
            mTarget = null;
            return;
        }
        mLayer.endGuiding();
        if (mHost != null) {
            mHost.removeCallbacks(mEndRunnable);
            mHost.removeView(mLayer);
        }
        mLayer = null;
        mTarget = null;
        mHost = null;
    }
}
