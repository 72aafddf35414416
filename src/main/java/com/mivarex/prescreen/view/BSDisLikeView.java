/*
 * Runs the dislike popup for a single news item, the entry at mPosition in mDataList, and sends
 * the chosen reason to BSArticleContoller. The constructor splits the item's filter words into
 * plain reasons and "not see" keywords, and joins the keywords into one last menu entry.
 * showDislikePopWindow has to run before any click, animation or show helper, because it creates
 * all the views they use. A click closes the popup and posts a request through mHandler on the
 * main looper. The answer comes back through getResponse or onFailure, which allow one retry. On
 * success the item's view is collapsed, its entry is removed from mDataList and callBackListener
 * is told.
 */
package com.mivarex.prescreen.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.prescreen.PreScreenHelperListener;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.adapter.BSDisLikeAdapter;
import com.mivarex.prescreen.controller.BSArticleContoller;
import com.mivarex.prescreen.model.BSArticleInfo;
import com.mivarex.prescreen.model.BSDislikeResponseInfo;
import com.mivarex.prescreen.util.Utils;
import com.mivarex.prescreen.view.imp.IDislikeListener;
import com.mivarex.prescreen.view.imp.OnCallBackListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BSDisLikeView implements IDislikeListener,Animation.AnimationListener{

    private static final String TAG = "VIEW";
    private View mContentView;
    private View mContentViewBg;

    private  Context mContext ;
    private  View mView ;
    private  BSArticleContoller mContoller;
    /**
     * The caller's list, stored by reference; deleteListItem removes from it in place.
     */
    protected  List<BSArticleInfo.DataBean> mDataList ;
    private  int mPosition;

    private List<BSArticleInfo.DataBean.FilterWordsBean> mDisLikList;
    private  List<String> mContentList ;
    /**
     * The keyword parts of "not see" filter words, with the prefix removed; shown by the second
     * list.
     */
    private  List<String> dislikeList;
    private  RelativeLayout mDontSeeView;
    private ListView disLikeListView;
    private ListView dontSeeListView;
    private BSDisLikeAdapter dontSeeAdapter;
    private PopupWindow mPopWindow;
    private TextView mTvBack;

    /**
     * The row clicked in whichever list was last used; mHandler turns it into a filter_words
     * index.
     */
    private  int dislikePosition;

    private Animation mDisLikeViewIn;
    private Animation mDisLikeViewOut;
    private Animation mDontSeeViewIn;
    private Animation mDontSeeViewOut;
    private Animation mPopUpAnimatin;
    private Animation mPopUpDismissAnimatin;

    /**
     * True when the main list was clicked and false when the keyword list was, which chooses how
     * dislikePosition maps to filter_words.
     */
    private boolean isDisLikeListViewClick = true;

    private int mViewType;

    private OnCallBackListener callBackListener;
    private PreScreenHelperListener mPreScreenHelperListener;

    private  static final int BS_DISLIKE_SEND_REQUEST = 10010;
    private  static final int BS_DISLIKE_SEND_DLETED = 10011;
    /**
     * True when the anchor lies in the upper half of the screen (up arrow); it also chooses which
     * dismiss animation plays.
     */
    private boolean isShowUp;
    /**
     * Allows one retry; it returns to zero only after a successful response.
     */
    private int mTryCount =0;

    public BSDisLikeView(Context context, View view, List<BSArticleInfo.DataBean> dataList, int position, List<BSArticleInfo.DataBean.FilterWordsBean> dislikeList){
        this.mContext = context;
        this.mView = view;
        this.mDataList  =  dataList;
        this.mPosition = position;
        this.mDisLikList = dislikeList;
        this.mContoller = new BSArticleContoller(this);
        getDislikeName();

    }

    public void setPreScreenHelperListener(PreScreenHelperListener preScreenHelperListener){
        this.mPreScreenHelperListener = preScreenHelperListener;
    }

    public void setCallBackListener(OnCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    private void getDislikeName() {
        // The cover mode is read only for a non-empty list, and mPosition must then be a valid
        // index.
        if (mDataList.size()>0){
            BSArticleInfo.DataBean dataBean = mDataList.get(mPosition);
            mViewType = dataBean.getCover_mode();
        }

        mContentList = new ArrayList<>();
        String [] split =new String[2];
        dislikeList = new ArrayList<>();
        // A name counts as a keyword only when its part before ":" equals the "not see" string.
        // Example: "A", "<not see>:x" and "<not see>:y" give mContentList ["A", "<not see>:x、y"];
        // any other name, with or without a colon, is kept whole.
        for (BSArticleInfo.DataBean.FilterWordsBean disLikeBean :mDisLikList){
            String name = disLikeBean.getName();
            boolean isContain = disLikeBean.getName().contains(":");
            split = disLikeBean.getName().split(":");
            if (isContain && split[0].equals(mContext.getResources().getString(R.string.bs_news_dislike_item_not_see))){
                dislikeList.add(split[1]);
            }else{
                mContentList.add(name);
            }
        }
        // The joined keyword entry is always the last row of the main list.
        if (dislikeList !=null && dislikeList.size() > 0){
            String name = new StringBuilder(mContext.getResources().getString(R.string.bs_news_dislike_item_not_see)).append(":").append(listToString(dislikeList)).toString();
            mContentList.add(name);
        }

    }

    /**
     * Joins the items with "、" and cuts the trailing separator, so ["x","y"] gives "x、y"; the list
     * must not be empty, because substring(0, -1) then throws.
     */
    public String listToString(List list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            sb.append("、");
        }
        return sb.toString().substring(0,sb.toString().length()-1);
    }


    private void setClickListener() {
        disLikeListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
               // The joined keyword row opens the second list instead of sending a request.
               boolean isContain = mContentList.get(position).startsWith(mContext.getResources().getString(R.string.bs_news_dislike_item_not_see));
                Log.d(TAG, "onItemClick: isContain="+isContain);
                if(isContain){
                    showDontSeeListView();
                }else {
                    isDisLikeListViewClick = true;
                    sendDisLikeMSG(position);
                }
            }
        });
        dontSeeListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // A keyword position counts within the keyword list; mHandler adds 3 to it.
                isDisLikeListViewClick = false;
                 sendDisLikeMSG(position);
            }
        });
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                hideDontSeeListView();
            }
        });
    }

    public void sendDisLikeMSG(int position){
        // The popup always closes; without a network only a toast is shown and nothing is sent.
        dismiss();
        if (Utils.isNetworkConnected(mContext)){
            dislikePosition = position;
            mHandler.obtainMessage(BS_DISLIKE_SEND_REQUEST).sendToTarget();
        }else {
            Utils.showToast(mContext, R.string.bs_news_no_net_work_tips, Toast.LENGTH_SHORT);
        }

    }
    /**
     * Both animations report to this object, and onAnimationEnd hides the main list and shows the
     * keyword panel when they finish; onAnimationStart fills the keyword list the first time it is
     * shown.
     */
    private void showDontSeeListView() {

        mDisLikeViewOut = AnimationUtils.loadAnimation(mContext, R.anim.dislike_view_out);
        mDisLikeViewOut.setAnimationListener(this);
        disLikeListView.setAnimation(mDisLikeViewOut);
        disLikeListView.startAnimation(mDisLikeViewOut);

        mDontSeeViewIn = AnimationUtils.loadAnimation(mContext, R.anim.dont_see_view_in);
        mDontSeeViewIn.setAnimationListener(this);
        mDontSeeView.setAnimation(mDontSeeViewIn);
        mDontSeeView.startAnimation(mDontSeeViewIn);
    }

    private void hideDontSeeListView() {
        mDisLikeViewIn = AnimationUtils.loadAnimation(mContext, R.anim.dislike_view_in);
        mDisLikeViewIn.setAnimationListener(this);
        disLikeListView.setAnimation(mDisLikeViewIn);
        disLikeListView.startAnimation(mDisLikeViewIn);

        mDontSeeViewOut = AnimationUtils.loadAnimation(mContext, R.anim.dont_see_view_out);
        mDontSeeViewOut.setAnimationListener(this);
        mDontSeeView.setAnimation(mDontSeeViewOut);
        mDontSeeView.startAnimation(mDontSeeViewOut);
    }

    /**
     * Creates every view the other methods use, so it must run before any click handler, show
     * helper or animation callback.
     */
    public void showDislikePopWindow(View anchorView){

        View dislikeview = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.bs_news_dislike_view, null);

        mContentView = dislikeview.findViewById(R.id.content);
        mContentViewBg = dislikeview.findViewById(R.id.rl_content_bg);
        dislikeview.measure(0, 0);

        disLikeListView = dislikeview.findViewById(R.id.bs_dislike_list_view);
        BSDisLikeAdapter dislikeAdapter = new BSDisLikeAdapter(mContext,mContentList);
        disLikeListView.setAdapter(dislikeAdapter);

        mDontSeeView = dislikeview.findViewById(R.id.dont_see_view);
        mTvBack = dislikeview.findViewById(R.id.tv_back);
        dontSeeListView = dislikeview.findViewById(R.id.dont_see_listview);


        // The popup fills the screen and can take focus; the arrow margins set in
        // autoAdjustArrowPos decide where the panel appears inside it.
        mPopWindow = new PopupWindow(dislikeview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,false);
        mPopWindow.setBackgroundDrawable(new ColorDrawable());
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setFocusable(true);
        mPopWindow.setOnDismissListener(new PopUpDismissListner());
        mPopWindow.setClippingEnabled(false);

        autoAdjustArrowPos(dislikeview,anchorView);
        // A tap on the full-screen layer plays the dismiss animation and fades the background; the
        // popup itself closes in onAnimationEnd.
        dislikeview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){

                if (isShowUp){
                    mPopUpDismissAnimatin = AnimationUtils.loadAnimation(mContext, R.anim.dislike_pop_content_dismiss_anim_up);
                }else{
                    mPopUpDismissAnimatin = AnimationUtils.loadAnimation(mContext, R.anim.dislike_pop_content_dismiss_anim_down);
                }
                mPopUpDismissAnimatin.setAnimationListener(BSDisLikeView.this);
                mContentView.setAnimation(mPopUpDismissAnimatin);
                mContentView.startAnimation(mPopUpDismissAnimatin);
                mContentViewBg.animate().alpha(0).setDuration(150).setListener(null).start();
            }
        });
        // setOnClickListener makes the panel clickable even with a null listener, so taps on it
        // are used up there and do not reach the layer that closes the popup.
        mDontSeeView.setOnClickListener(null);
        setClickListener();
    }

    /**
     * Compares the anchor's y in the window with half the screen height. In the lower half the
     * down arrow is pinned to the bottom: with height 2000 and y 1500, MIUI with no virtual keys
     * gives 2000-1500+115=615, otherwise 500+keys-15. In the upper half the up arrow gets
     * topMargin y+50. Any exception opens the home screen.
     */
    private void autoAdjustArrowPos(View popupView, View anchorView) {
        try {
            View upArrow = popupView.findViewById(R.id.up_arrow);
            View downArrow = popupView.findViewById(R.id.down_arrow);
            RelativeLayout.LayoutParams layoutParams;

            int[] location = new int[2];
            anchorView.getLocationInWindow(location);

            int heightPixels = mContext.getResources().getDisplayMetrics().heightPixels;

            int virtualKeyHeight = 0;

            if (location[1] > heightPixels / 2) {
                isShowUp = false;
                layoutParams = (RelativeLayout.LayoutParams) downArrow.getLayoutParams();
                if (mPreScreenHelperListener != null) {
                    virtualKeyHeight = mPreScreenHelperListener.getVirtualKeyHeight();
                }
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                if (mPreScreenHelperListener != null && mPreScreenHelperListener.isMIUI()) {
                    if (virtualKeyHeight == 0) {
                        layoutParams.bottomMargin = heightPixels - location[1] + 115;
                    } else {
                        layoutParams.bottomMargin = heightPixels - location[1] + virtualKeyHeight - 15;
                    }
                } else {
                    layoutParams.bottomMargin = heightPixels - location[1] + virtualKeyHeight - 15;
                }
                upArrow.setVisibility(View.GONE);
                downArrow.setVisibility(View.VISIBLE);
                mContentView.setBackgroundResource(R.drawable.bs_news_shape_dislike_down);
                mPopUpAnimatin = AnimationUtils.loadAnimation(mContext, R.anim.dislike_pop_content_show_anim_down);
            } else {
                isShowUp = true;
                layoutParams = (RelativeLayout.LayoutParams) upArrow.getLayoutParams();
                if (mPreScreenHelperListener != null && mPreScreenHelperListener.isMIUI()) {
                    layoutParams.topMargin = location[1] + 50;
                } else {
                    layoutParams.topMargin = location[1] + 50;
                }
                upArrow.setVisibility(View.VISIBLE);
                downArrow.setVisibility(View.GONE);
                mContentView.setBackgroundResource(R.drawable.bs_news_shape_dislike_up);
                mPopUpAnimatin = AnimationUtils.loadAnimation(mContext, R.anim.dislike_pop_content_show_anim_up);
            }

            // Gravity 0 at (0,0) on a full-screen popup; the position comes only from the arrow
            // margins.
            mPopWindow.showAtLocation(anchorView, 0, 0, 0);
            if (mPopUpAnimatin != null) {
                mContentViewBg.setAlpha(0);
                mContentViewBg.animate().alpha(1).setDuration(150).setListener(null).start();
                mPopUpAnimatin.setAnimationListener(this);
                mContentView.setAnimation(mPopUpAnimatin);
                mContentView.startAnimation(mPopUpAnimatin);
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    class PopUpDismissListner implements PopupWindow.OnDismissListener{
        @Override
        public void onDismiss(){

        }
    }

    public void dismiss(){
        // Does nothing when the popup was never built or is already hidden.
        if (mPopWindow !=null && mPopWindow.isShowing()){
            mPopWindow.dismiss();
        }
    }

    public boolean isShowing(){
        if (mPopWindow !=null && mPopWindow.isShowing()){
            return true;
        }
        return false;
    }

    /**
     * After the collapse finishes it removes the entry and calls callBackListener, which must
     * already be set; only an empty list is checked, not the range of position.
     */
    public void deleteListItem(int position) {
        animationAction(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mDataList != null && mDataList.size()>0){
                    mDataList.remove(position);
                    callBackListener.callback();
                    Utils.showToast(mContext,R.string.click_dislike_listitem_toast,Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The height shrinks linearly from the measured height over 300 ms, so 200 px at time 0.25 is
     * 150. On the last frame the height is set back to its original value without a requestLayout
     * call.
     */
    public void animationAction( Animation.AnimationListener animationListener) {
        final int originHeight = mView.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    mView.getLayoutParams().height = originHeight;
                } else {
                    mView.getLayoutParams().height = originHeight -
                            (int)( originHeight * interpolatedTime);
                    mView.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (animationListener != null) {
            animation.setAnimationListener(animationListener);
        }
        animation.setDuration(300);
        mView.startAnimation(animation);
    }

    /**
     * Gson returns the parsed object, and a null result is ignored. ret 0 posts the delete and
     * resets the retry count; any other value takes the single retry.
     */
    @Override
    public void getResponse(String result){
        Log.d(TAG, "dislike, getResponse(), result = " + result);

        Gson gson = new Gson();
        BSDislikeResponseInfo dislikeInfo = gson.fromJson(result, BSDislikeResponseInfo.class);
        if (dislikeInfo !=null){
            if (dislikeInfo.getRet() == 0){
                mTryCount = 0;
                // mHandler runs on the main looper, so the collapse animation starts on the UI
                // thread whatever thread delivered the response.
                mHandler.obtainMessage(BS_DISLIKE_SEND_DLETED).sendToTarget();
            }else {
                Log.e(TAG, "dislike, get response  result exception ,try again once");
                tryRequestException();
            }
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case BS_DISLIKE_SEND_REQUEST:
                    BSArticleInfo.DataBean dataBean = mDataList.get(mPosition);
                    // Main-list rows map straight to filter_words, and keyword rows are offset by
                    // 3. Example: the second keyword (position 1) sends the id at index 4. This
                    // holds only when filter_words has three plain reasons first, followed by the
                    // keywords in order.
                    int position = isDisLikeListViewClick ? dislikePosition : dislikePosition+3;
                    String dislikeId = dataBean.getFilter_words().get(position).getId();
                    mContoller.loadDislike(mContext,dataBean,dislikeId);
                    break;
                case BS_DISLIKE_SEND_DLETED:
                    deleteListItem(mPosition);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public void onFailure(Exception e){
        Log.e(TAG, "dislike http exception ,onFailure ,try again once");
        tryRequestException();
    }

    /**
     * Only the first failure after creation or after a success sends again, using the same
     * dislikePosition and list choice; later failures are dropped.
     */
    private void tryRequestException() {
        if (mTryCount == 0){
            mTryCount++;
            mHandler.obtainMessage(BS_DISLIKE_SEND_REQUEST).sendToTarget();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation){
        if (animation.equals(mDontSeeViewIn)){
            mDontSeeView.setVisibility(View.VISIBLE);
        }else if(animation.equals(mDisLikeViewOut)){
            disLikeListView.setVisibility(View.GONE);
        }else if(animation.equals(mDisLikeViewIn)){
            disLikeListView.setVisibility(View.VISIBLE);
        } else if(animation.equals(mDontSeeViewOut)){
            mDontSeeView.setVisibility(View.GONE);
        }else if(animation.equals(mPopUpDismissAnimatin)){
            mPopWindow.dismiss();
        }
    }

    @Override
    public void onAnimationStart(Animation animation){
        // The keyword list's adapter is built once, when the keyword panel first starts to slide
        // in.
        if (animation.equals(mDontSeeViewIn) && dontSeeAdapter == null){
            dontSeeAdapter = new BSDisLikeAdapter(mContext,dislikeList);
            dontSeeListView.setAdapter(dontSeeAdapter);
       }
    }

    @Override
    public void onAnimationRepeat(Animation animation){

    }
}
