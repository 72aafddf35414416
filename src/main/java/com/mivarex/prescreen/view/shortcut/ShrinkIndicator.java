package com.mivarex.prescreen.view.shortcut;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The bar shown under the expanded quick-start panel; {@link #startShrink()} folds the panel of
 * the bound {@link ExpandDetectorLayout} back, as a click.
 */
public class ShrinkIndicator extends FrameLayout {
    private ExpandDetectorLayout mExpandDetector;

    public ShrinkIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindExpandDetector(ExpandDetectorLayout expandDetector) {
        mExpandDetector = expandDetector;
    }

    protected void startShrink() {
        if (mExpandDetector != null && mExpandDetector.isExpanded()) {
            mExpandDetector.startShrink(mExpandDetector.getMaxScrollY(), ExpandDetectorLayout.ShrinkSource.CLICK);
        }
    }
}
