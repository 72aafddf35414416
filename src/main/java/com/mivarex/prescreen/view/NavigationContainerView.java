/*
 * Header bar that switches between a weather area and a tab title navigation, and opens the
 * search, settings or weather screen on click. onFinishInflate looks up the child views and
 * registers this view as their click listener, so it must run before any setter that touches them.
 * Callers switch between the two areas with setNavigationAlpha or showNavigationBar and refill the
 * weather text with updateWeather. onClick chooses its action by view id.
 */
package com.mivarex.prescreen.view;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.prescreen.PreScreenHelperListener;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.AssistHolderController;
import com.mivarex.prescreen.formiuihome.util.WeatherUtils;
import com.mivarex.prescreen.model.WeatherInfo;
import com.mivarex.prescreen.util.JunkLogUtil;
import com.mivarex.prescreen.util.Utils;

public class NavigationContainerView extends RelativeLayout implements View.OnClickListener {
    private final static String TAG = "VIEW";

    private RelativeLayout mWeatherParent;
    private RelativeLayout mWeatherContent;
    private TextView mTvWeatherAddress;
    private TextView mTvWeather;
    private ImageView mSearch;
    private ImageView mSettings;

    /**
     * Tab titles shown in place of the weather area; null until onFinishInflate.
     */
    private TabTitleNavigation mTitleNavi;

    private Context mContext;

    private int mSearchEngine;
    /**
     * Must be set before a search click when a search activity exists, because onClick calls it
     * with no null check.
     */
    private PreScreenHelperListener mPreScreenHelperListener;

    public void setPreScreenHelperListener(PreScreenHelperListener preScreenHelperListener) {
        mPreScreenHelperListener = preScreenHelperListener;
    }

    public NavigationContainerView(Context context) {
        this(context, null, 0, 0);
    }

    public NavigationContainerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public NavigationContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NavigationContainerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mWeatherParent = findViewById(R.id.weather_parent);
        mWeatherContent = findViewById(R.id.weather_content);
        // Only the weather content, search and settings views get this listener; the title
        // navigation gets none here.
        mWeatherContent.setOnClickListener(this);
        mTvWeather = findViewById(R.id.tv_weather);
        mSearch = findViewById(R.id.iv_search);
        mSearch.setOnClickListener(this);

        mSettings = findViewById(R.id.iv_settings);
        mSettings.setOnClickListener(this);

        mTvWeatherAddress = findViewById(R.id.tv_weather_addres);
        mTitleNavi = findViewById(R.id.bs_tab_title_ly);
    }

    public void setOnNavigationCheckChangedListener(TabTitleNavigation.OnCheckChangedListener listener) {
        mTitleNavi.setOnCheckChangedListener(listener);
    }

    public void setTitles(String... titles) {
        mTitleNavi.setTitles(0, titles);
    }

    /**
     * The alpha always goes to the titles, even when they are being hidden. When showTitle is true
     * the weather area is hidden and the titles shown, and when false the reverse. Each change is
     * made only from the expected state, so a view that is INVISIBLE is left as it is.
     */
    public void setNavigationAlpha(float alpha, boolean showTitle) {
        mTitleNavi.setAlpha(alpha);

        if (showTitle) {
            if (mWeatherParent.getVisibility() == View.VISIBLE) {
                mWeatherParent.setVisibility(GONE);
            }

            if (mTitleNavi.getVisibility() == View.GONE) {
                mTitleNavi.setVisibility(VISIBLE);
            }
        } else {
            if (mWeatherParent.getVisibility() == View.GONE) {
                mWeatherParent.setVisibility(VISIBLE);
            }

            if(mTitleNavi.getVisibility() == View.VISIBLE) {
                mTitleNavi.setVisibility(GONE);
            }
        }
    }

    /**
     * Unlike setNavigationAlpha, this sets both visibilities unconditionally and leaves the alpha
     * alone.
     */
    public void showNavigationBar(boolean show) {
        if (show) {
            mTitleNavi.setVisibility(VISIBLE);
            mWeatherParent.setVisibility(GONE);

        } else {
            mTitleNavi.setVisibility(GONE);
            mWeatherParent.setVisibility(VISIBLE);
        }
    }

    public void updateWeather() {
        // Falls back to the default weather and address strings when no WeatherInfo is returned.
        WeatherInfo info = WeatherUtils.getWeatherInfo(mContext);
        if (null != info) {
            mTvWeather.setText(info.getWeather());
            mTvWeatherAddress.setText(info.getCityName());
        } else {
            mTvWeather.setText(R.string.weather_default);
            mTvWeatherAddress.setText(R.string.weather_addres);
        }

        // All four views take their selected state from whether the status bar is dark, so their
        // state-based colors or icons switch together.
        mTvWeather.setSelected(AssistHolderController.getInstance().isStatusBarDark());
        mTvWeatherAddress.setSelected(AssistHolderController.getInstance().isStatusBarDark());
        mSettings.setSelected(AssistHolderController.getInstance().isStatusBarDark());
        mSearch.setSelected(AssistHolderController.getInstance().isStatusBarDark());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The engine is read only when Utils.isIntentExisted accepts the ACTION_SEARCH intent.
            // It is sent both as an extra and in the URI query; engine 2 gives
            // ref=prescreen&search_engine_type=2.
            case R.id.iv_search:
                Intent intentSearch = new Intent(Intent.ACTION_SEARCH);
                Context context = getContext();
                if (Utils.isIntentExisted(context, intentSearch)) {
                    mSearchEngine = mPreScreenHelperListener.getSearchEngineSelected(getContext());
                    intentSearch.putExtra("search_engine_type", mSearchEngine);
                    intentSearch.setData(Uri.parse("qsb://query?ref=prescreen" + "&search_engine_type=" + mSearchEngine));
                    // NEW_TASK lets the start work from a context that is not an activity.
                    intentSearch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentSearch, ActivityOptions.makeCustomAnimation(context, R.anim.task_open_enter, R.anim.no_anim).toBundle());
                }
                // Logged on every search click, even when no search activity was started.
                JunkLogUtil.clickLog(mContext, "/home/search/input");
                break;
            case R.id.iv_settings:
                Intent intent = new Intent();
                // Opens settings through an implicit custom action with a side slide-in animation.
                intent.setAction("com.mivarex.prescreen.action.SettingsActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent, ActivityOptions.makeCustomAnimation(getContext(), R.anim.open_side_move_in, R.anim.no_anim).toBundle());
                break;
            case R.id.weather_content:
                // Opens the weather app's main activity by explicit package and class name, with
                // no custom animation.
                Intent intentWeather = new Intent();
                intentWeather.setClassName("com.miui.weather2", "com.miui.weather2.ActivityWeatherMain");
                mContext.startActivity(intentWeather);
                break;
            default:
                break;
        }
    }
}
