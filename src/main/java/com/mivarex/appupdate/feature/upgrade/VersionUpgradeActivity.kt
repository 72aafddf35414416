/*
 * Runs the upgrade flow in one dialog-style screen. onCreate binds the views, rebuilds the reply
 * from the intent, fills in version, size and notes, then opens the page the extra names. Each
 * page is drawn by showPage and rebinds the confirm button, so the same two buttons lead from the
 * offer through the network checks to the progress page. confirmUpgrade picks the next page from
 * the network type. startDownload hands the package to BreakPointDownload, whose listener moves
 * the bar and closes the screen on every end state.
 */
package com.mivarex.appupdate.feature.upgrade

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.mivarex.appupdate.R
import com.mivarex.appupdate.data.model.ResponseApkUpgradeModel
import com.mivarex.appupdate.enums.NetWorkType
import com.mivarex.appupdate.feature.strategy.VersionUpgradeStrategy
import com.mivarex.appupdate.utils.ApkCheckUtils
import com.mivarex.appupdate.utils.DefineUtils
import com.mivarex.appupdate.utils.NetTypeUtils
import com.mivarex.appupdate.utils.SharedPrefUtils
import com.mivarex.appupdate.utils.SpTipsUtils
import com.mivarex.appupdate.utils.downloadandinstall.BreakPointDownload
import com.mivarex.appupdate.utils.downloadandinstall.DownloadStateListener

/**
 * The upgrade dialog. Extra DefineUtils.SHOW_WHICH_DIALOG picks the page: the new version, the
 * download progress, no network, or mobile data; "response_data" holds the server's reply as JSON.
 */
class VersionUpgradeActivity : Activity() {

    /**
     * Set only after the reply parses; onCreate finishes and returns before that when it does not,
     * so no later method reads it unset.
     */
    private lateinit var data: ResponseApkUpgradeModel
    /**
     * The file name the download is saved under: the UPGRADE_APK_NAME extra if given, else the
     * default from VersionUpgradeStrategy.apkName, e.g. "com.example_2.1.0.apk".
     */
    private lateinit var apkName: String
    private lateinit var tvTitle: TextView
    private lateinit var tvVersion: TextView
    private lateinit var tvSize: TextView
    private lateinit var tvNotes: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvPercent: TextView
    private lateinit var btnCancel: Button
    private lateinit var btnConfirm: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.bsu_activity_version_upgrade)
        // A touch outside does not close the dialog; only its buttons or a download end do.
        setFinishOnTouchOutside(false)
        // The !! makes a layout without one of these ids fail here, at creation.
        tvTitle = findViewById<TextView>(R.id.bsu_upgrade_title)!!
        tvVersion = findViewById<TextView>(R.id.bsu_upgrade_version)!!
        tvSize = findViewById<TextView>(R.id.bsu_upgrade_size)!!
        tvNotes = findViewById<TextView>(R.id.bsu_upgrade_notes)!!
        progressBar = findViewById<ProgressBar>(R.id.bsu_upgrade_progress)!!
        tvPercent = findViewById<TextView>(R.id.bsu_upgrade_percent)!!
        btnCancel = findViewById<Button>(R.id.bsu_upgrade_cancel)!!
        btnConfirm = findViewById<Button>(R.id.bsu_upgrade_confirm)!!
        val json = intent.getStringExtra(SpTipsUtils.RESPONSE_DATA)
        // A missing extra and a JSON "null" both leave parsed null.
        val parsed = if (json == null) null else Gson().fromJson(json, ResponseApkUpgradeModel::class.java)
        if (parsed == null) {
            finish()
            return
        }
        data = parsed
        apkName = intent.getStringExtra(SpTipsUtils.UPGRADE_APK_NAME) ?: VersionUpgradeStrategy.apkName(this, data)
        tvVersion.text = getString(R.string.bsu_upgrade_version, data.`package`.versionName)
        // A missing size is shown as the size of 0.
        tvSize.text = getString(R.string.bsu_upgrade_size, ApkCheckUtils.getApkSize(data.`package`.apkSize ?: 0).toString())
        tvNotes.text = data.`package`.versionDesc
        // Cancel always just closes; pages that pass no cancel text hide it.
        btnCancel.setOnClickListener { finish() }
        // A missing or unknown page value falls through to the upgrade page.
        when (intent.getIntExtra(DefineUtils.SHOW_WHICH_DIALOG, DefineUtils.SHOW_UPGRADE_DIALOD)) {
            DefineUtils.SHOW_PROGRESS_DIALOG -> startDownload()
            DefineUtils.SHOW_NO_NET_WORK_TIPS_DIALOG -> showNoNetWork()
            DefineUtils.SHOW_NO_WIFI_TIPS_DIALOG -> showNoWifi()
            else -> showUpgrade()
        }
    }

    /**
     * title and confirm are string ids; a null cancel hides that button; progress shows the bar
     * and percent in place of the notes.
     */
    private fun showPage(title: Int, confirm: Int, cancel: Int?, progress: Boolean) {
        tvTitle.setText(title)
        btnConfirm.setText(confirm)
        btnCancel.visibility = if (cancel == null) View.GONE else View.VISIBLE
        if (cancel != null) btnCancel.setText(cancel)
        progressBar.visibility = if (progress) View.VISIBLE else View.GONE
        tvPercent.visibility = progressBar.visibility
        tvNotes.visibility = if (progress) View.GONE else View.VISIBLE
    }

    private fun showUpgrade() {
        // Confirm runs the network check below before any download.
        showPage(R.string.bsu_upgrade_title, R.string.bsu_upgrade_now, R.string.bsu_upgrade_later, false)
        btnConfirm.setOnClickListener { confirmUpgrade() }
    }

    private fun showNoNetWork() {
        // Retry runs the same check, so this page returns until a network is up.
        showPage(R.string.bsu_no_network_title, R.string.bsu_retry, R.string.bsu_cancel, false)
        tvNotes.setText(R.string.bsu_no_network_msg)
        btnConfirm.setOnClickListener { confirmUpgrade() }
    }

    private fun showNoWifi() {
        showPage(R.string.bsu_no_wifi_title, R.string.bsu_continue, R.string.bsu_cancel, false)
        tvNotes.setText(R.string.bsu_no_wifi_msg)
        // The flag is cleared before the user answers, so Cancel also counts as having seen the
        // warning.
        SharedPrefUtils.getInstance(this).put(SpTipsUtils.COULD_SHOW_NO_WIFI_TIPS_DIALOG, false)
        // Continue skips the network check and downloads on mobile data.
        btnConfirm.setOnClickListener { startDownload() }
    }

    /**
     * On Wi-Fi the download starts; with no network the user is told; on mobile data the user is
     * asked once.
     */
    private fun confirmUpgrade() {
        // Anything that is neither no network nor Wi-Fi (mobile data) takes the else branch.
        when (NetTypeUtils.getNetworkState(this)) {
            NetWorkType.NO_NET_WORK.type -> showNoNetWork()
            NetWorkType.WIFI.type -> startDownload()
            else -> if (SharedPrefUtils.getInstance(this).getBoolean(SpTipsUtils.COULD_SHOW_NO_WIFI_TIPS_DIALOG)) {
                showNoWifi()
            } else {
                startDownload()
            }
        }
    }

    private fun startDownload() {
        // No cancel button here; the only button just closes the screen.
        showPage(R.string.bsu_downloading_title, R.string.bsu_download_hide, null, true)
        // Shows 0% before the first progress callback arrives.
        tvPercent.text = getString(R.string.bsu_download_percent, 0)
        btnConfirm.setOnClickListener { finish() }
        // The reply must carry URL, MD5 and size; a null one throws here.
        BreakPointDownload().startDownload(data.`package`.apkUrl!!, apkName, object : DownloadStateListener {
            override fun onProgress(progress: Int) {
                progressBar.progress = progress
                tvPercent.text = getString(R.string.bsu_download_percent, progress)
            }

            // Every end state closes the screen; only a failure shows a toast first.
            override fun onSuccess() = finish()

            override fun onFailed(type: Int) {
                // Uses the application context because the Activity finishes on the next line.
                Toast.makeText(applicationContext, R.string.bsu_download_failed, Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onPaused() = finish()

            override fun onCanceled() = finish()
        }, true, data.`package`.apkMd5!!, data.`package`.apkSize!!, false, true, Gson().toJson(data))
    }
}
