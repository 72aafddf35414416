/*
 * Finds the shrink_indicator child once inflation finishes and makes a click on it call the
 * inherited startShrink.
 */
package com.mivarex.prescreen.view.shortcut;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.mivarex.prescreen.R;

public class ExpandShortCutsBottomIndicator extends ShrinkIndicator implements View.OnClickListener {

    private static final String TAG = "AssistBottomSearchView";

    private LinearLayout mShrinkIndicator;

    public ExpandShortCutsBottomIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mShrinkIndicator = findViewById(R.id.shrink_indicator);
        mShrinkIndicator.setOnClickListener(this);
    }


    /**
     * Only a click on shrink_indicator acts; other ids fall through with no effect.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shrink_indicator:
                startShrink();
                break;
        }
    }

}
