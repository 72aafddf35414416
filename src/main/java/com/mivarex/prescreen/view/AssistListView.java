/*
 * A card list that keeps one card for each entry of CardManager.CARD_SOURCE_LIST whose switch is
 * open, ordered by the saved card order and handed to an AssistAdapter. updateCardSource does
 * nothing until setCardViewDataAdapter has supplied an adapter. Each call cancels the previous
 * UpdateTask, then builds and sorts the list off the main thread and pushes it to the adapter in
 * onPostExecute. mSortPrefList is loaded by the background task and read by mComparator during the
 * sort. The view can also fade in or out, and it passes onResume and onLeaveMinus on to its
 * BaseView children.
 */
package com.mivarex.prescreen.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.mivarex.prescreen.adapter.AssistAdapter;
import com.mivarex.prescreen.formiuihome.AssistHolderController;
import com.mivarex.prescreen.formiuihome.module.CardSource;
import com.mivarex.prescreen.formiuihome.util.CardManager;
import com.mivarex.prescreen.formiuihome.util.CardViewUtils;
import com.mivarex.prescreen.util.FormatCardStatusUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AssistListView extends ListView {

    private String TAG = "AssistListView";

    private AssistAdapter mCardViewAdapter;

    private ArrayList<String> mSortPrefList;
    /**
     * Set true on down or move and false on up or cancel by onTouchEvent, but only while more than
     * one child view is attached.
     */
    private boolean mIsTouch = false;
    private UpdateTask mUpdateTask;

    public AssistListView(Context context) {
        super(context);
    }

    public AssistListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AssistListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // With false, the rows' child views do not take focus.
        setItemsCanFocus(false);
    }

    public void setCardViewDataAdapter(AssistAdapter adapter) {
        mCardViewAdapter = adapter;
        // The ListView is given the adapter returned by getListAdapter, not the AssistAdapter
        // itself; passing null clears the list's adapter.
        super.setAdapter(mCardViewAdapter == null ? null : mCardViewAdapter.getListAdapter());
    }

    public void updateSortPreList() {
        mSortPrefList = CardViewUtils.getCardOrder(getContext());
    }

    /**
     * True fades out over 300 ms and false fades in from 0.1 over 500 ms; nothing runs when alpha
     * is already at that end, and then the listener is never called.
     */
    public void playAnimation(final boolean state, Animator.AnimatorListener l) {
        if(state && getAlpha() != 0){
            // The keyframes 1, 0, 0 reach zero halfway through and hold it for the rest of the 300
            // ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f, 0f);
            if(l != null) {
                animator.addListener(l);
            }
            animator.setDuration(300);
            animator.start();
        }else if(!state && getAlpha() != 1){
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 0.1f, 1f);
            if(l != null) {
                animator.addListener(l);
            }
            animator.setDuration(500);
            animator.start();
        }
    }

    /**
     * Answers from the card switches rather than the adapter's row count: it is empty only when no
     * card source has its switch open.
     */
    public boolean isEmpty(){
        for(CardSource source : CardManager.CARD_SOURCE_LIST) {
            if(AssistHolderController.getInstance().isSwitchOpen(FormatCardStatusUtils.formatCardKey(source.getPrefKey())))
                return false;
        }
        return true;
    }

    /**
     * AsyncTask never calls onPostExecute for a cancelled task, so an older, slower run cannot
     * overwrite the cards of the newest one.
     */
    public void updateCardSource(boolean isUpdate) {
        if (mCardViewAdapter == null)
            return;
        if(mUpdateTask != null)
            mUpdateTask.cancel(true);
        mUpdateTask = new UpdateTask();
        mUpdateTask.execute(new Boolean[]{isUpdate});
    }

    private class UpdateTask extends AsyncTask<Boolean, Void, ArrayList> {
        @Override
        protected ArrayList doInBackground(Boolean...values) {
            // isUpdate forces the order to be reloaded and is also passed into each CardSource
            // copy.
            boolean isUpdate = values[0];
            if (mSortPrefList == null || isUpdate)
                updateSortPreList();
            ArrayList<CardSource> cardSources = new ArrayList<>();
            for(CardSource source : CardManager.CARD_SOURCE_LIST) {
                if(AssistHolderController.getInstance().isSwitchOpen(FormatCardStatusUtils.formatCardKey(source.getPrefKey())))
                    cardSources.add(new CardSource(source, isUpdate));
            }
            if (cardSources.size() > 1)
                Collections.sort(cardSources, mComparator);
            return cardSources;
        }

        @Override
        protected void onPostExecute(ArrayList arrayList) {
            // The adapter can be cleared while the task is running, so it is checked again on the
            // main thread.
            if (mCardViewAdapter == null)
                return;
            mCardViewAdapter.updateCards(arrayList);
            mCardViewAdapter.notifyDataChanged();
        }
    }

    /**
     * Ordering rules: with no saved order, or when either id is negative, cards sort by ascending
     * id; otherwise by their index in mSortPrefList. Example: with order ["b","a"], card b (id 5)
     * comes before card a (id 3).
     */
    private Comparator<CardSource> mComparator = new Comparator<CardSource>() {

        @Override
        public int compare(CardSource o1, CardSource o2) {
            if (mSortPrefList == null || mSortPrefList.size() == 0) {
                return o1.getCardId() - o2.getCardId();
            }
            if (o1.getCardId() < 0 || o2.getCardId() < 0) {
                return o1.getCardId() - o2.getCardId();
            }
            // indexOf gives -1 for a key missing from the saved order, and that -1 picks one of
            // the branches below.
            int k1 = mSortPrefList.indexOf(o1.getPrefKey());
            int k2 = mSortPrefList.indexOf(o2.getPrefKey());
            if (k1 >= 0 && k2 >= 0) {
                return k1 - k2;
            } else if (k1 == -1 && k2 == -1) {
                return o1.getCardId() - o2.getCardId();
            } else {
                // cards found in the saved order come before the others
                return k2 >= 0 ? 1 : -1;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With one child or none, the touch flag is left unchanged.
        if (getChildCount() <= 1)
            return super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                mIsTouch = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsTouch = false;
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void onResume() {
        // getChildCount counts only the attached row views, so rows that are not on screen are not
        // notified.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if(view instanceof BaseView)
                ((BaseView)view).onResume();
        }
    }

    public void onLeaveMinus() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if(view instanceof BaseView)
                ((BaseView)view).onLeaveMinus();
        }
    }

}
