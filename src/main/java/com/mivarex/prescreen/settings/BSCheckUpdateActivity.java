/*
 * Shows the current and newest app version and drives the download of the update through the
 * shared OTAManager instance. initViews reads the latest Version, fills the text views and
 * registers a listener. That listener's callbacks swap between the upgrade button and the progress
 * layout, set the pause/resume button's tag and redraw the progress. Clicks on either button call
 * back into OTAManager to start or pause the download, and onDestroy removes the listener again.
 */
package com.mivarex.prescreen.settings;

import android.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.base.BaseActivity;
import com.mivarex.prescreen.upgrade.OTAManager;
import com.mivarex.prescreen.upgrade.Version;
import com.mivarex.prescreen.util.Utils;

public class BSCheckUpdateActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "CheckUpdate";
    /**
     * Stored as the pause/resume button's tag by the listener callbacks; onClick reads the tag to
     * decide whether a press pauses or resumes.
     */
    private static final int BUTTON_STATE_DOWNLOADING = 1;
    private static final int BUTTON_STATE_DOWNLOAD_PAUSE = 2;

    private ActionBar mActionBar;
    private TextView mCurrentVersion;
    private TextView mNewVersion;
    private TextView mUpgradeDesc;
    private TextView mAppSize;
    private Button mUpgradeNow;

    private View mDownloadingLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressTextView;
    private TextView mPercentTextView;
    private Button mDownloadStateButton;
    /**
     * Null when OTAManager returns no newer version; every use below checks for null first.
     */
    private Version mLatestVersion;

    @Override
    protected int attachLayoutRes() {
        return R.layout.bs_prescreen_settings_update;
    }

    @Override
    protected void initViews() {
        // Uses the views found in initFindViewById, so that method must have run before this one.
        mActionBar = getActionBar();
        mActionBar.setTitle(getString(R.string.found_new_version));
        mActionBar.setDisplayHomeAsUpEnabled(true);

        mLatestVersion = OTAManager.getLatestVersion(this);
        mCurrentVersion.setText(getString(R.string.current_version, "4.1.0"));
        // With no latest version, the new-version, description and size views keep whatever the
        // layout gives them.
        if (mLatestVersion != null) {
            mNewVersion.setText(getString(R.string.new_version, mLatestVersion.versionName));
            mUpgradeDesc.setText(mLatestVersion.description);
            mAppSize.setText(getString(R.string.app_size, Utils.getSizeString(mLatestVersion.fileSize)));
        }

        mUpgradeNow.setOnClickListener(this);
        mDownloadStateButton.setOnClickListener(this);
        // The OTAManager singleton keeps this listener beyond this call, so it is removed again in
        // onDestroy.
        OTAManager.getInstance().setOnDownloadListener(new OTAManager.OnDownloadListener() {
            @Override
            public void onDownloadStart(Version version) {
                // Only a callback that finds the progress layout hidden swaps it in and hides the
                // upgrade button; later callbacks skip the swap.
                if (mDownloadingLayout.getVisibility() != View.VISIBLE) {
                    mDownloadingLayout.setVisibility(View.VISIBLE);
                    mUpgradeNow.setVisibility(View.GONE);
                }
                mDownloadStateButton.setTag(BUTTON_STATE_DOWNLOADING);
                mDownloadStateButton.setText(R.string.downloading_pause);
                updateDownloadingView(0, version.fileSize);
            }

            @Override
            public void onDownloading(long progress, long max) {
                // Unlike onDownloadStart, the tag and button text are set here only when the
                // layout was hidden, e.g. when progress arrives for a download started before this
                // screen opened.
                if (mDownloadingLayout.getVisibility() != View.VISIBLE) {
                    mDownloadingLayout.setVisibility(View.VISIBLE);
                    mUpgradeNow.setVisibility(View.GONE);
                    mDownloadStateButton.setTag(BUTTON_STATE_DOWNLOADING);
                    mDownloadStateButton.setText(R.string.downloading_pause);
                }
                updateDownloadingView(progress, max);
            }

            private void updateDownloadingView(long progress, long max){
                // A zero or negative max leaves the progress views unchanged and avoids a division
                // by zero.
                if (max > 0) {
                    // Computed in long before the cast, so progress * 100 does not overflow int;
                    // e.g. progress 512 and max 2048 give 51200 / 2048 = 25 percent.
                    int percent = (int) (progress * 100 / max);
                    mProgressBar.setProgress(percent);
                    mPercentTextView.setText(percent + "%");

                    String currentSize = Utils.getSizeString(progress);
                    String maxSize = Utils.getSizeString(max);
                    SpannableString spannableString = new SpannableString(currentSize + "/" + maxSize);
                    // Colour the downloaded size together with the separator
                    spannableString.setSpan(new ForegroundColorSpan(getColor(R.color.text_light_color)), 0
                            , currentSize.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    mProgressTextView.setText(spannableString);
                }
            }

            @Override
            public void onDownloadPause(long progress, long max) {
                Log.v(TAG, "onDownloadPause, progress:" + progress + " / " + max);
                if (mDownloadingLayout.getVisibility() != View.VISIBLE) {
                    mDownloadingLayout.setVisibility(View.VISIBLE);
                    mUpgradeNow.setVisibility(View.GONE);
                }
                // Marks the button so that the next press resumes with startDownload.
                mDownloadStateButton.setTag(BUTTON_STATE_DOWNLOAD_PAUSE);
                mDownloadStateButton.setText(R.string.downloading_resume);
                updateDownloadingView(progress, max);
            }

            @Override
            public void onDownloadError() {
                Log.v(TAG, "onDownloadError");
                // Returns to the upgrade button so the user can try again through onClick.
                if (mUpgradeNow.getVisibility() != View.VISIBLE) {
                    mDownloadingLayout.setVisibility(View.GONE);
                    mUpgradeNow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDownloadSuccess(String filePath) {
                Log.v(TAG, "onDownloadSuccess, filePath:" + filePath);
                if (mUpgradeNow.getVisibility() != View.VISIBLE) {
                    mDownloadingLayout.setVisibility(View.GONE);
                    mUpgradeNow.setVisibility(View.VISIBLE);
                    mUpgradeNow.setText(R.string.installing);
                }
            }

            @Override
            public void apkInstallFail(String md5) {
                // Only the label changes; a press still goes through the same start-or-pause logic
                // in onClick.
                mUpgradeNow.setText(R.string.download_again);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the singleton's reference so callbacks stop reaching this activity's views once
        // it is gone.
        OTAManager.getInstance().setOnDownloadListener(null);
    }


    @Override
    protected void initFindViewById() {
        mCurrentVersion = findViewById(R.id.current_version);
        mNewVersion = findViewById(R.id.new_version);
        mUpgradeDesc = findViewById(R.id.upgrade_desc);
        mAppSize = findViewById(R.id.app_size);
        mUpgradeNow = findViewById(R.id.upgrade_now);

        mDownloadingLayout = findViewById(R.id.downloading_layout);
        mProgressTextView = findViewById(R.id.download_size);
        mPercentTextView = findViewById(R.id.download_percent);
        mProgressBar = findViewById(R.id.progress_bar);
        mDownloadStateButton = findViewById(R.id.downloading_pause);

    }

    @Override
    public boolean onNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.upgrade_now:
                if (mLatestVersion != null) {
                    // The same button pauses an ongoing download of this version and otherwise
                    // starts one.
                    if (OTAManager.getInstance().appDownloading(mLatestVersion)) {
                        OTAManager.getInstance().downloadPause(this, mLatestVersion);
                    } else {
                        OTAManager.getInstance().startDownload(this, mLatestVersion);
                    }
                }
                break;
            case R.id.downloading_pause:
                // The tag is written only by the listener callbacks, always with one of the two
                // button-state constants.
                switch ((int) view.getTag()) {
                    case BUTTON_STATE_DOWNLOADING:
                        if (mLatestVersion != null) {
                            OTAManager.getInstance().downloadPause(this, mLatestVersion);
                        }
                        break;
                    case BUTTON_STATE_DOWNLOAD_PAUSE:
                        if (mLatestVersion != null) {
                            OTAManager.getInstance().startDownload(this, mLatestVersion);
                        }
                        break;
                }
                break;
        }
    }
}
