/*
 * Drives the pre-screen settings page. It holds a list of on/off switches for the page's sections,
 * a short list with the search-engine choice and the app-version row, and a clickable
 * protocol-and-policy line. The constructor stores the context, root view and listener; findViewID
 * builds the label arrays and looks up views, and initData attaches adapters and click handlers.
 * Switch changes are persisted through PreScreenHelperListener.saveSwitchState. The sub list's
 * arrays are edited in place before its adapter is notified.
 */
package com.mivarex.prescreen.model;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.prescreen.PreScreenHelperListener;
import com.mivarex.prescreen.R;
import com.mivarex.prescreen.adapter.BSSettingsTitleAdapter;
import com.mivarex.prescreen.adapter.BSSettingsTitleSubAdapter;
import com.mivarex.prescreen.settings.BSCheckUpdateActivity;
import com.mivarex.prescreen.settings.BSSearchActivity;
import com.mivarex.prescreen.upgrade.OTAManager;
import com.mivarex.prescreen.util.PreferenceUtils;
import com.mivarex.prescreen.util.SpannStringUtils;
import com.mivarex.prescreen.util.Utils;

import miui.widget.SlidingButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BSPreScreenSettingsMode {
    private final static String TAG = "VIEW";
    private BSSettingsTitleAdapter mSettingsAdapter;
    private ListView mTitleListview;
    private ListView mSubTitleListview;

    private String[] mTitleContent = null;
    private String[] mSbuTitleContent = null;
    private String[] mSbuTitleItemContent = null;
    private BSSettingsTitleSubAdapter mSettingsSubAdapter;
    private View mView;
    private PreScreenHelperListener mPreScreenHelperListener;
    private TextView mProtoPolicyTV;
    private Context mContext;
    /**
     * True when OTAManager reports a latest version other than the built-in one. It decides
     * whether the version row opens the update screen or starts a check.
     */
    private boolean mFoundNewVersion;


    /**
     * Leaves every field null, while the other methods need the context and views that only the
     * three-argument constructor sets.
     */
    public BSPreScreenSettingsMode(){}

    public BSPreScreenSettingsMode(Context mContext, View view, PreScreenHelperListener preScreenHelperListener) {
        // Registered while the settings view is attached, BSMessage events refresh the
        // search-engine row; a page whose window is removed lets go of this instance. findViewID
        // must run before initData, which reads the arrays and views it sets.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                EventBus.getDefault().register(BSPreScreenSettingsMode.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(BSPreScreenSettingsMode.this);
            }
        });
        this.mContext = mContext;
        this.mView = view;
        this.mPreScreenHelperListener = preScreenHelperListener;

        findViewID();
        initData();
    }

    public void findViewID() {

        // Order matters: saveContentManager maps positions 0 to 4 to preference keys, so
        // reordering these labels requires reordering its cases.
        mTitleContent = new String[]{mContext.getResources().getString(R.string.bs_settings_quick),
                mContext.getResources().getString(R.string.new_game_express),
                mContext.getResources().getString(R.string.recent_games),
                mContext.getResources().getString(R.string.game_statistics),
                mContext.getResources().getString(R.string.bs_settings_game_news)
        };
        // Index 0 is the search-engine row and index 1 the version row;
        // checkAndUpdateVersionString and updateSearchEngine write to these fixed indices.
        mSbuTitleContent = new String[]{mContext.getResources().getString(R.string.bs_settings_sub_search_type),
                mContext.getResources().getString(R.string.bs_settings_sub_check_update)
        };
        // Built only after mContext is set, since it reads the stored search type and the version
        // label.
        mSbuTitleItemContent = getSbuTitleItemContent();

        mTitleListview = mView.findViewById(R.id.bs_prescreen_settings_list_view);
        mSubTitleListview = mView.findViewById(R.id.bs_prescreen_settings_sub_list_view);

        mProtoPolicyTV = mView.findViewById(R.id.bs_settings_protocol_policy);
    }

    public void initData() {
        mSettingsAdapter = new BSSettingsTitleAdapter(mContext, mTitleContent, mPreScreenHelperListener);
        mTitleListview.setAdapter(mSettingsAdapter);
        mTitleListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips the click while the adapter has collected no switches. Otherwise the
                // switch at the clicked position is flipped and its new state saved.
                if (mSettingsAdapter.mSwitchList.size() != 0) {
                    SlidingButton button = mSettingsAdapter.getSwitch(position);
                    if (button.isChecked()) {
                        button.setChecked(false);
                        saveContentManager(position, false);
                    } else {
                        button.setChecked(true);
                        saveContentManager(position, true);
                    }
                }
            }
        });
        mSettingsSubAdapter = new BSSettingsTitleSubAdapter(mContext, mSbuTitleContent, mSbuTitleItemContent);
        mSubTitleListview.setAdapter(mSettingsSubAdapter);
        mSubTitleListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(mContext, BSSearchActivity.class);
                        // The overlay's context is no Activity: the screen opens in a task of its own.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent, ActivityOptions.makeCustomAnimation(mContext, R.anim.open_side_move_in, R.anim.no_anim).toBundle());
                        break;
                    case 1:
                        // When a newer version is already known, the update screen opens directly.
                        // Otherwise a manual check runs only if the network is up, and an offline
                        // device gets a toast instead.
                        if (mFoundNewVersion) {
                            intent = new Intent(mContext, BSCheckUpdateActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent, ActivityOptions.makeCustomAnimation(mContext, R.anim.open_side_move_in, R.anim.no_anim).toBundle());
                         } else {
                            if (!Utils.isNetworkConnected(mContext)) {
                                Utils.showToast(mContext, R.string.refresh_network_error_tips, Toast.LENGTH_SHORT);
                             } else {
                                OTAManager.getInstance().checkAppVersion(mContext, true);
                            }
                        }
                        break;
                }
            }
        });
        // The span's click needs LinkMovementMethod to receive touches, and the transparent
        // highlight keeps the tapped text from being tinted.
        mProtoPolicyTV.setText(SpannStringUtils.clickProtoPolicySpan(mContext, 0));
        mProtoPolicyTV.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent, mContext.getTheme()));
        mProtoPolicyTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The click handler reads the mSettingsAdapter field at click time, so after this swap it uses
     * the new adapter and its switches.
     */
    public void refreshItem() {
        mSettingsAdapter = new BSSettingsTitleAdapter(mContext, mTitleContent, mPreScreenHelperListener);
        mTitleListview.setAdapter(mSettingsAdapter);
    }

    /**
     * Compares the provider's latest version name with the fixed "4.1.0". Example: a latest
     * version of "4.2.0" sets mFoundNewVersion, retitles row 1 to found_new_version and shows
     * version_app followed by "4.2.0". An empty name or "4.1.0" restores the check-update title
     * with "4.1.0".
     */
    public void checkAndUpdateVersionString(Context context) {
        String newVersionName = OTAManager.getLatestVersionName(context);
        final String appVersionName = "4.1.0";
        if (TextUtils.isEmpty(newVersionName) || appVersionName.equals(newVersionName)) {
            mFoundNewVersion = false;
            mSbuTitleContent[1] = context.getString(R.string.bs_settings_sub_check_update);
            mSbuTitleItemContent[1] = context.getString(R.string.bs_settings_version_app) + appVersionName;
        } else {
            mFoundNewVersion = true;
            mSbuTitleContent[1] = context.getString(R.string.found_new_version);
            mSbuTitleItemContent[1] = context.getString(R.string.bs_settings_version_app) + newVersionName;
        }
        // The adapter gets the flag and the notification only after both arrays are edited, so it
        // redraws with the new text and state together.
        mSettingsSubAdapter.setFoundNewVersion(mFoundNewVersion);
        mSettingsSubAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing before initData has created the sub adapter. After that, it rewrites row 0 of
     * the item array from the stored search type.
     */
    public void updateSearchEngine() {
        if (mSettingsSubAdapter != null) {
            mSbuTitleItemContent[0] = PreferenceUtils.getSearchTypeName(mContext);
            mSettingsSubAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 执行消息回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(BSMessage message) {
        Log.d(TAG, "callback() " );
        updateItemSingle();
    }

    /**
     * Maps the switch position to its preference key. A position outside 0 to 4 leaves the key
     * null, and that null is still passed to saveSwitchState.
     */
    private void saveContentManager(int position, boolean isOpen) {
        String saveState = null;
        switch (position) {
            case 0:
                saveState = "bs_is_opened_shortcut";
                break;
            case 1:
                saveState = "bs_is_opened_New Game Express";
                break;
            case 2:
                saveState = "bs_is_opened_recent_game";
                break;
            case 3:
                saveState = "bs_is_opened_game_statistics";
                break;
            case 4:
                saveState = "bs_is_opened_game_game_news";
                break;
            default:
                break;
        }
        mPreScreenHelperListener.saveSwitchState(mContext, saveState, isOpen);
    }

    /**
     * Row 0 holds the current search-engine name, and row 1 holds the version label followed by
     * the fixed "4.1.0".
     */
    private String[] getSbuTitleItemContent() {
        return new String[]{PreferenceUtils.getSearchTypeName(mContext),
                new StringBuilder(mContext.getString(R.string.bs_settings_version_app)).append("4.1.0").toString()
        };
    }

    /**
     * Skips the refresh while the sub list view is absent.
     */
    private void updateItemSingle() {
        if (mSubTitleListview != null) {
            // Writes the new name into mSbuTitleItemContent and refreshes the sub list from it.
            updateSearchEngine();
        }
    }

}
