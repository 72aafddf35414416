/*
 * Search bar with a hint, a menu icon and a voice button, all handled in onClick. The hint starts
 * a search activity carrying the engine chosen by the PreScreenHelperListener. The voice button
 * starts a voice assistant service, and the icon forwards to an OnMenuClickListener.
 * startTransYAnim slides the whole bar off and back along Y. Both listeners are set from outside
 * after construction, and the helper listener must be set before the hint is tapped.
 */
package com.mivarex.prescreen.view;

import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.prescreen.PreScreenHelperListener;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.util.ConstantUtils;
import com.mivarex.prescreen.util.JunkLogUtil;
import com.mivarex.prescreen.util.Utils;

public class SearchContainerView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "VIEW";
    private ImageView mSearchIcon;
    private TextView mHintView;
    public static final long POPUP_SHOW_DURATION = 120;
    private OnMenuClickListener mOnMenuClickListener;
    private ImageView mIvXiaoAi;
    private PreScreenHelperListener mPreScreenHelperListener;
    private Context mContext;
    private int mSearchEngine;

    public SearchContainerView(Context context) {
        this(context, null);
    }
    public SearchContainerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public SearchContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }
    /**
     * Every constructor ends here. The shared static engine array is cleared before
     * initSearchEngine runs, on each construction.
     */
    public SearchContainerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        ConstantUtils.SEARCH_ENGINE_ARRAY = null;
        ConstantUtils.initSearchEngine(context);
    }

    public void setPreScreenHelperListener(PreScreenHelperListener preScreenHelperListener) {
        mPreScreenHelperListener = preScreenHelperListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSearchIcon = findViewById(R.id.search_icon);
        mHintView = findViewById(R.id.search_hint);
        mHintView.setOnClickListener(this);
        mSearchIcon.setOnClickListener(this);
        mIvXiaoAi = findViewById(R.id.iv_xiaoai);
        mIvXiaoAi.setOnClickListener(this);

    }

    public void setSearchContainerAlpha(float alpha, boolean animated) {
    }

    public void startTransYAnim(boolean isColor) {
        // Slides the bar out by its own height plus a 36px margin, or back to 0
        int offset = getMeasuredHeight() + 36;
        if (isColor) {
            // Each direction is skipped when the bar already rests at its target. The animation
            // always starts from the fixed start value, not from the current position.
            if (getTranslationY() != offset) {
                startTranAnim(this, "translationY", 0, offset);
            }
        } else if (getTranslationY() != 0) {
            startTranAnim(this, "translationY", offset, 0);
        }

    }

    /**
     * Runs the named float property from startPos to endPos over 200 ms. No handle is kept, so
     * overlapping calls are not cancelled.
     */
    public static void startTranAnim(View view, String fun, float startPos, float endPos) {
        ObjectAnimator currentAnim = ObjectAnimator.ofFloat(view, fun, startPos, endPos);
        currentAnim.setDuration(200);
        currentAnim.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_hint:
                Intent intent = new Intent(Intent.ACTION_SEARCH);
                Context context = getContext();
                // Launches only when some activity handles ACTION_SEARCH; the click is logged
                // either way.
                if (Utils.isIntentExisted(context, intent)) {
                    mSearchEngine = mPreScreenHelperListener.getSearchEngineSelected(getContext());
                    intent.putExtra("search_engine_type",mSearchEngine);
                    // The engine type travels both as an extra and in the URI query.
                    intent.setData(Uri.parse("qsb://query?ref=prescreen&search_engine_type="+ mSearchEngine));
                    // NEW_TASK is added because the start uses the view's context, which need not
                    // be an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent, ActivityOptions
                                    .makeCustomAnimation(context, R.anim.task_open_enter, R.anim.no_anim)
                                    .toBundle());
                }
                JunkLogUtil.clickLog(mContext,"/home/search/input");
                break;
            case R.id.iv_xiaoai:
                launchXiaoAi();
                break;
            case R.id.search_icon:
                // Does nothing until a menu listener is set.
                if (mOnMenuClickListener != null) {
                    mOnMenuClickListener.onMenuClick();
                }
                break;
        }
    }

    private void launchXiaoAi() {
        try {
            // Targets an explicit service component with ACTION_ASSIST. Any failure, such as the
            // component being absent, is logged and swallowed.
            Intent xiaoAiIntent = new Intent(Intent.ACTION_ASSIST);
            xiaoAiIntent.setComponent(new ComponentName("com.miui.voiceassist", "com.xiaomi.voiceassistant.VoiceService"));
            xiaoAiIntent.putExtra("voice_assist_start_from_key", "home_search");
            mContext.startService(xiaoAiIntent);
        } catch (Exception e) {
            Log.e(TAG, "Start xiaoai error: " + e.getMessage());
        }
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        mOnMenuClickListener = onMenuClickListener;
    }


    /**
     * Only onMenuClick is invoked from this view, by the search icon.
     */
    public interface OnMenuClickListener {
        void onMenuClick();

        void onRefreshClick();
    }

}
