/*
 * Horizontal row of tab titles built from TextView children, one per title, with one marked
 * selected and drawn at a larger text size. setTitles reuses existing children, trims extras from
 * the end and appends new ones, tagging each with its position. onClick reads that tag to move the
 * selection and restyle every child, then reports the new index to the listener. Both paths write
 * mSelection, so getSelectionIndex reflects whichever ran last. Every child is treated as a
 * TextView.
 */
package com.mivarex.prescreen.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivarex.prescreen.R;

public class TabTitleNavigation extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "Navigation";
    private Typeface mTypeface;
    private int mTextViewHorizontalMargin;
    private int mBottomLineColor;
    private int mBottomLineHeight;
    private Paint mPaint;

    private OnCheckChangedListener mOnCheckChangedListener;
    private int mSelection;
    private int mTextViewHorizontalPadding;
    private int mTitleSize;
    private int mTitleSelectSize;

    public TabTitleNavigation(Context context) {
        this(context, null);
    }

    public TabTitleNavigation(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabTitleNavigation(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TabTitleNavigation(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Resources resources = context.getResources();
        // Sizes are read here already converted to pixels, so titles are later sized with
        // COMPLEX_UNIT_PX and are not scaled by density a second time.
        mTextViewHorizontalPadding = resources.getDimensionPixelSize(R.dimen.navigation_text_horizontal_padding);
        mTypeface = Typeface.create("zs-noto-medium", Typeface.NORMAL);
        mTitleSize = resources.getDimensionPixelSize(R.dimen.bs_prescreen_tab_title_font_size);
        mTitleSelectSize = resources.getDimensionPixelSize(R.dimen.bs_prescreen_tab_title_select_font_size);
        setOnClickListener(null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * A null array or negative index makes this a no-op. An index at or past the title count
     * leaves the previous selection in place, while the titles are still replaced.
     */
    public void setTitles(int selIndex, String... titles) {
        if (titles == null || selIndex < 0) {
            return;
        }
        int childCount = getChildCount();
        int length = titles.length;
        if (selIndex < length) {
            mSelection = selIndex;
        }
        // Removes from the end until the child count equals the title count. For example, with 5
        // children and 2 titles it removes indices 4, 3, then 2. Afterwards childCount never
        // exceeds length, so the loop below only touches children that exist.
        if (childCount > length) {
            do {
                removeViewAt(childCount -= 1);
            } while (childCount > length);
        }
        // Reused children get the new text. The tag stores the position that onClick unboxes back
        // into the selection index.
        for (int i = 0; i < childCount; i++) {
            TextView child = (TextView) getChildAt(i);
            child.setSelected((i == mSelection));
            child.setTextSize(TypedValue.COMPLEX_UNIT_PX, (i == mSelection) ? mTitleSelectSize : mTitleSize);
            child.setText(titles[i]);
            // The bold default typeface set here and below replaces the one addChild applied, for
            // new and reused children alike.
            child.setTypeface(Typeface.DEFAULT_BOLD);
            child.setTag(i);
        }
        // Appends only the missing tail, with the same styling as the reused children. For
        // example, 3 children and 5 titles adds indices 3 and 4.
        if (length > childCount) {
            for (int i = childCount; i < length; i++) {
                TextView child = addChild(titles[i]);
                child.setSelected((i == mSelection));
                child.setTextSize(TypedValue.COMPLEX_UNIT_PX, (i == mSelection) ? mTitleSelectSize : mTitleSize);
                child.setTypeface(Typeface.DEFAULT_BOLD);
                child.setTag(i);
            }
        }

    }

    /**
     * Builds a bottom-aligned title that wraps its width and fills the row height. It is colored
     * from a color state list that resolves against the child's state, such as selected. This view
     * is registered as its click listener.
     */
    private TextView addChild(String title) {
        TextView child = new TextView(getContext());
        child.setGravity(Gravity.BOTTOM);
        child.setTextColor(getResources().getColorStateList(R.color.navigation_selector_color,
                getContext().getTheme()));

        child.setText(title);
        child.setTypeface(mTypeface);
        // The bottom padding is a raw 48 pixels, not a density-scaled value.
        child.setPadding(mTextViewHorizontalPadding, 0, mTextViewHorizontalPadding, 48);

        LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        child.setOnClickListener(this);
        addView(child, childParams);
        return child;
    }

    public int getSelectionIndex() {
        return mSelection;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the Integer position set by setTitles. A click on the already selected tab
        // changes nothing and fires no callback.
        int index = (int) v.getTag();
        if (mSelection != index) {
            mSelection = index;
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                child.setSelected(index == i);
                ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, (index == i) ? mTitleSelectSize : mTitleSize);
            }
            // The listener fires only when a click changes the selection, never from setTitles.
            if (mOnCheckChangedListener != null) {
                mOnCheckChangedListener.onCheckChanged(index);
            }

        }
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        mOnCheckChangedListener = listener;
    }

    public interface OnCheckChangedListener {
        void onCheckChanged(int newIndex);
    }
}
