/*
 * Base card view that loads its data off the main thread and then shows it. updateCard stores the
 * source and position and calls loadCardData, which, when a load is due, runs queryItemData in the
 * background through ThreadDispatcher and then hands the result to refreshView on the main thread.
 * The base getCardIcon, queryItemData and refreshView return 0, return null and do nothing, so
 * subclasses supply the real icon, query and display. A load is due when the source asks for a
 * reload, when the card has not been loaded yet, or when the caller forces one. Height changes are
 * passed on to an optional listener.
 */
package com.mivarex.prescreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.PALog;
import com.mivarex.prescreen.formiuihome.interfaces.BaseCard;
import com.mivarex.prescreen.formiuihome.module.CardSource;
import com.mivarex.prescreen.formiuihome.util.ThreadDispatcher;

public class BaseView extends LinearLayout implements BaseCard {

    protected Context mContext;
    private CardSource mSource;
    protected int mPos;
    private String TAG = "BaseView";
    protected boolean mInit = false;
    protected ImageView mCardIcon;

    private OnItemHeightChangeListner mOnItemHeightChangeListner;
    protected BaseAdapter mBasedapter;


    public BaseView(Context context) {
        super(context);
        mContext = context;
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCardIcon = findViewById(R.id.iv_title_icon);
        if (mCardIcon != null) {
            // The icon is set once inflation has finished, using the resource id from getCardIcon.
            mCardIcon.setImageResource(getCardIcon());
        }
    }

    @Override
    public void bindAdapter(BaseAdapter baseAdapter, int pos) {
        // Only the adapter is stored; pos is not kept here.
        mBasedapter = baseAdapter;
    }

    @Override
    public int getCardIcon() {
        return 0;
    }

    @Override
    public void onResume() {

    }

    public void onLeaveMinus() {

    }

    @Override
    public void updateCard(CardSource source, int pos) {
        PALog.d(TAG, "updateCard source=" + source + "\tposition=" + pos);
        // True only when a previous source exists and its card id differs from the new one. On the
        // first call this is false, but mInit is still false then, so a load happens anyway.
        boolean isCardAdd = mSource != null && mSource.getCardId() != source.getCardId();
        mSource = source;
        mPos = pos;
        loadCardData(isCardAdd);
    }


    @Override
    public void loadCardData(final boolean reload) {
        PALog.d(TAG, "loadCardData refresh=" + reload);
        if (mSource == null) {
            return;
        }
        // Any one of these three conditions starts a background load.
        if (mSource.getReLoad() || !mInit || reload) {
            runInBackgroud(new Runnable() {
                @Override
                public void run() {
                    PALog.d(TAG, " loadCardData " + mSource.getPrefKey());
                    Object item = null;
                    // If the query throws, the error is logged, item stays null, and null is still
                    // posted, so refreshView receives null.
                    try {
                        item = queryItemData();
                    } catch (Exception e) {
                        PALog.e(TAG, mSource.getPrefKey() + " queryItemData exception " + e.getMessage());
                    }
                    postToMainThread(item);
                }
            });
        }
    }

    @Override
    public Object queryItemData() {
        return null;
    }

    @Override
    public void refreshView(Object item) {

    }

    public void postToMainThread(final Object object) {
        ThreadDispatcher.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Once this has run, later loadCardData calls skip the load until the source asks
                // for a reload or the caller forces one.
                mInit = true;
                mSource.setReLoad(false);
                refreshView(object);
            }
        });
    }

    public void runInBackgroud(Runnable runnable) {
        ThreadDispatcher.getInstance().runInBackgroud(runnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setOnItemHeightChangeListner(OnItemHeightChangeListner listner) {
        mOnItemHeightChangeListner = listner;
    }

    /**
     * Does nothing if no listener has been set.
     */
    protected void updateItemHeight(String key, int position, boolean save) {
        if (mOnItemHeightChangeListner != null) {
            mOnItemHeightChangeListner.updateHeight(key, position, save);
        }
    }

    public interface OnItemHeightChangeListner {
        public void updateHeight(String key, int pos, boolean savePref);
    }
}
