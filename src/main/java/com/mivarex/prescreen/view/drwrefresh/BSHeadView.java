/*
 * Refresh header showing one status line whose text follows the pull stages: pulling, ready to
 * release and loading, as reported by the IBSRefreshHead callbacks. The inflated layout is added
 * at full width and 60 dp high, and headViewHeight returns the same 60 dp so the owner and the
 * layout agree.
 */
package com.mivarex.prescreen.view.drwrefresh;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivarex.prescreen.R;

public class BSHeadView extends FrameLayout implements IBSRefreshHead {

    private Context mContext;
    /**
     * Field initializers run after the superclass constructor, so getContext is already available
     * here. At density 3.0 the height is 180 px.
     */
    private FrameLayout.LayoutParams mLayoutParams =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) dipToPx(getContext(), 60));
    private TextView mTvStatus;

    public BSHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // All constructors lead here, so the layout is inflated once per instance.
        initView();
    }

    public BSHeadView(Context context) {
        this(context, null);
    }

    public BSHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        // Inflated with no parent, so the root's own layout attributes are dropped and
        // mLayoutParams applies instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bs_default_headview, null);
        mTvStatus = view.findViewById(R.id.tv_status);
        addView(view, mLayoutParams);
    }

    @Override
    public void onPullDown(int distance) {
        mTvStatus.setText(mContext.getString(R.string.bs_news_header_hint_normal));
    }

    @Override
    public void onBound() {
        mTvStatus.setText(mContext.getString(R.string.bs_news_header_hint_ready));
    }

    @Override
    public void onFingerUp(int distance) {
        mTvStatus.setText(mContext.getString(R.string.bs_news_header_hint_loading));
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public int headViewHeight() {
        return (int) dipToPx(getContext(), 60);
    }

    public float dipToPx(Context context, int dipValue) {
        Resources r = context.getResources();
        // Callers cast the result to int, which truncates. For example, 60 dp at density 1.33
        // gives 79.8, which becomes 79 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue, r.getDisplayMetrics());
    }

    public float spToPx(Context context, int spValue) {
        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spValue, r.getDisplayMetrics());
    }
}
