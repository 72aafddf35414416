/*
 * A ListView that is its own scroll listener and loads the next page when the user reaches the
 * bottom. onScroll records where the visible window ends. When scrolling comes to rest with the
 * footer showing, onScrollStateChanged shows the footer's spinner and asks the load listener for
 * more. The isLoading flag stops further idle events from asking again until loadComplete() clears
 * it. Scroll-state changes go to the outside OnScrollChangeListener first. When a
 * PreScreenHelperListener is set, it can block loading while the protocol and policy are not
 * agreed.
 */
package com.mivarex.prescreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mivarex.prescreen.PreScreenHelperListener;
import com.mivarex.prescreen.R;

/**
 * The news list: a footer row that shows while the next page loads. When scrolling stops with the
 * footer on screen, the load listener is asked for more; loadComplete() hides the footer again.
 */
public class NewsListView extends ListView implements AbsListView.OnScrollListener {
    public View footer;
    private View mFooterLoading;
    private ILoadListener mLoadListener;
    private OnScrollChangeListener mOnScrollChangeListener;
    private PreScreenHelperListener mPreScreenHelperListener;
    private int mLastVisibleItem;
    private int mTotalItemCount;
    private boolean isLoading;

    public NewsListView(Context context) {
        this(context, null);
    }

    public NewsListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public NewsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with the list as parent but attachToRoot false gives the footer the list's
        // layout params without adding it as a child; addFooterView adds it below.
        footer = LayoutInflater.from(context).inflate(R.layout.news_list_footer, this, false);
        mFooterLoading = footer.findViewById(R.id.news_list_footer_loading);
        mFooterLoading.setVisibility(View.GONE);
        // The footer is not selectable and counts in totalItemCount, which the bottom check relies
        // on: with 10 news rows the total is 11.
        addFooterView(footer, null, false);
        // The list registers itself here, so an outside setOnScrollListener call would replace it
        // and stop paging; callers observe scrolling through setOnScrollChangeListener instead.
        super.setOnScrollListener(this);
    }

    public void setPreScreenHelperListener(PreScreenHelperListener listener) {
        mPreScreenHelperListener = listener;
    }

    public void setInterface(ILoadListener listener) {
        mLoadListener = listener;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        mOnScrollChangeListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollChangeListener != null) {
            mOnScrollChangeListener.onScrollStateChanged(view, scrollState);
        }
        // The footer is the last row: it is on screen when the last visible row is the total.
        if (scrollState == SCROLL_STATE_IDLE && mLastVisibleItem == mTotalItemCount && !isLoading) {
            // Returning before isLoading is set leaves the footer hidden, and the next idle stop
            // at the bottom asks again.
            if (mPreScreenHelperListener != null && !mPreScreenHelperListener.isAgreeProtocolAndPolicy(getContext())) {
                return;
            }
            // Only loadComplete() clears this, so the owner must call it after a failed load as
            // well as a successful one, or no further page is ever requested.
            isLoading = true;
            mFooterLoading.setVisibility(View.VISIBLE);
            if (mLoadListener != null) {
                mLoadListener.onLoadMoreNews();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is one past the last visible position, so it equals the total only when the footer
        // row is on screen: rows 5 to 10 plus footer give 5 + 6 = 11 of 11.
        mLastVisibleItem = firstVisibleItem + visibleItemCount;
        mTotalItemCount = totalItemCount;
    }

    public void loadComplete() {
        isLoading = false;
        mFooterLoading.setVisibility(View.GONE);
    }

    public interface ILoadListener {
        void onLoadMoreNews();
    }

    public interface OnScrollChangeListener {
        void onScrollStateChanged(AbsListView view, int scrollState);
    }
}
