/*
 * Serves a list of CardSource cards to a ListView through the inner ListAdapterImpl, which
 * getListAdapter exposes. The constructor gives each distinct layout id from
 * CardManager.getCardViewTypes a dense view-type index. getView inflates a card's layout, then
 * hands the card and the shared height listener to any view that is a BaseCard. updateCards only
 * swaps the list and does not refresh it, so callers follow it with notifyDataChanged. mAniCount
 * and mfootView drive a staggered fade-in, and the animator callbacks update that counter.
 */
package com.mivarex.prescreen.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.mivarex.prescreen.formiuihome.interfaces.BaseCard;
import com.mivarex.prescreen.formiuihome.module.CardSource;
import com.mivarex.prescreen.formiuihome.util.CardManager;
import com.mivarex.prescreen.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public class AssistAdapter {

    private static final String TAG = "AssistAdapter";

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Maps a layout resource id to its view-type index. Indexes run from 0 to size-1 in first-seen
     * order, so size() is the type count.
     */
    private SparseIntArray mViewTypeSparse = new SparseIntArray();
    private BaseView.OnItemHeightChangeListner mOnItemHeightChangeListner;


    private List<CardSource> mCards = new ArrayList<>();

    //for animator and footview
    private int mAniCount;
    private View mfootView;

    private ListAdapterImpl mListAdapter;

    protected void notifyDataSetInvalidated() {
        Log.d(TAG,"notifyDataSetInvalidated");
        mListAdapter.notifyDataSetInvalidated();
    }

    protected void notifyDataSetChanged() {
        Log.d(TAG, "notifyDataSetChanged");
        mListAdapter.notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    class ListAdapterImpl extends BaseAdapter {

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getCount() {
            return mCards.size();
        }

        @Override
        public CardSource getItem(int position) {
            if (position >= 0 && position < getCount()) {
                return mCards.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            CardSource item = getItem(position);

            return item != null ? item.getCardId() : -1;
        }

        @Override
        public int getItemViewType(int position) {
            CardSource item = getItem(position);

            // SparseIntArray.get returns 0 for a layout id that was never registered, so such a
            // card shares type 0. The -1 for a position out of range is the AdapterView ignore
            // type.
            return item != null ? mViewTypeSparse.get(item.getResId()) : -1;
        }

        @Override
        public int getViewTypeCount() {
            return mViewTypeSparse.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardSource obj = getItem(position);

            Log.d(TAG, "getView position: " + position + "---KEY=" + (obj != null ? obj.getPrefKey() : null));
            // An out-of-range position gives back the recycled view unchanged, which may be null.
            if (obj == null) {
                Log.e(TAG, "getview cursor = null");
                return convertView;
            }

            View view = convertView;
            // A recycled view is reused only when its class equals the card's view class.
            // Otherwise the card's layout is inflated against the parent without attaching, so the
            // ListView adds it itself.
            if (view == null ||
                    !view.getClass().equals(obj.getViewClass())) {
                view = mLayoutInflater.inflate(obj.getResId(), parent, false);
            }

            // Views that are not BaseCard are returned as inflated, without data. The height
            // listener is set again on every bind, so a recycled card reports to the current
            // listener.
            if (view instanceof BaseCard) {
                ((BaseCard) view).updateCard(obj, position);
                ((BaseCard) view).setOnItemHeightChangeListner(mOnItemHeightChangeListner);
            }
            return view;
        }

        /**
         * Acts only for position == getCount(), the slot just past the last card, and only if a
         * footer is set. With no queued card animations (counter 0 or -1), the footer is shown
         * opaque at once.
         */
        private void addFootViewAnimation(final int position) {
            if (position != getCount() || mfootView == null) {
                return;
            }

            if (mAniCount <= 0) {
                mfootView.setAlpha(1f);
            } else {
                addAnimation(mfootView, true);
            }
        }

        /**
         * Fades a view from 0.1 to 1 alpha over 200 ms, delayed 100 ms for each card animation
         * already queued. Card animations raise mAniCount, each finished animation lowers it, and
         * reaching 0 sets it to -1, which turns later calls into no-ops. For three cards the
         * delays are 0, 100 and 200 ms, and the counter goes 1, 2, 3, then back down to 0 and on
         * to -1.
         */
        private void addAnimation(View view, final boolean isFootView) {
            if (mAniCount < 0) {
                return;
            }

            // Alpha is set to 0 first so the view stays hidden until its animation begins.
            view.setAlpha(0.0f);
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0.1f, 1.0f);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mAniCount--;
                    if (mAniCount == 0) {
                        mAniCount = -1;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            anim.setDuration(200);
            anim.setStartDelay(mAniCount * 100);
            anim.start();

            if (!isFootView) {
                mAniCount++;
            }
        }
    }

    public ListAdapter getListAdapter() {
        return mListAdapter;
    }

    public int getCardViewCount() {
        return mListAdapter.getCount();
    }

    public void updateCards(List<CardSource> cards) {
        Log.d(TAG, "AssistAdapter -> updateCards: ");
        // The counter is reset to 0 only when the list being replaced is empty, which re-arms a
        // fade-in that reaching -1 had switched off.
        if (mCards != null && mCards.size() == 0) {
            mAniCount = 0;
        }

        mCards = cards;
        // An empty new list reports height 0 with an empty key to the listener. A null list skips
        // this.
        if (mCards != null && mCards.size() == 0) {
            if (mOnItemHeightChangeListner != null) {
                    mOnItemHeightChangeListner.updateHeight("",0, true);
            }
        }
    }

    public AssistAdapter(Context context) {
        mListAdapter = new ListAdapterImpl();

        // Duplicate layout ids keep their first index: for ids A, B, A, C the indexes are A=0,
        // B=1, C=2 and the type count is 3.
        for (Integer i : CardManager.getCardViewTypes()) {
            int pos = mViewTypeSparse.get(i, -1);
            if (pos == -1) {
                mViewTypeSparse.put(i, mViewTypeSparse.size());
            }
        }

        mContext = context;
        mLayoutInflater = (LayoutInflater)mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setFootView(View view) {
        mfootView = view;
    }

    public void setOnItemHeightChangeListner(BaseView.OnItemHeightChangeListner listner) {
        mOnItemHeightChangeListner = listner;
    }

}
