/*
 * Decides whether to show the upgrade dialog for a server response, keeping its state in shared
 * preferences. That state is the last version offered, the time of the last show, times shown,
 * allowed total and interval in days. A new version resets all counters and shows. The same
 * version with popTimes null or 0 always shows. Otherwise the dialog shows only while the shown
 * count is below the total and the interval has elapsed; each show bumps the count and timestamp.
 */
package com.mivarex.appupdate.feature.strategy

import android.content.Context

import com.mivarex.appupdate.data.model.ResponseApkUpgradeModel
import com.mivarex.appupdate.main.BsuApplication
import com.mivarex.appupdate.utils.SharedPrefUtils

class UpgradeDialogStrategy {

    private val appContext: Context
        get() = BsuApplication.getInstance().getMyContext()!!

    fun showDialogOrNot(responseData: ResponseApkUpgradeModel): Boolean {


        if (checkLastUpgradeVersion(responseData.`package`.versionName)) {
            // Null or zero popTimes means no limit, so the dialog shows without touching any
            // counter.
            if (responseData.strategy.popTimes != null && responseData.strategy.popTimes != 0) {
                // Refreshes the limits from the response before checking them; the !! on
                // popInterval throws if only popTimes was sent.
                updateTotalShowTimesBeforeShowDialog(responseData.strategy.popTimes!!)
                updateCycleBeforeShowDialog(responseData.strategy.popInterval!!)
                if (!checkShowTimes()) {
                    return false
                }
                // True while still inside the interval. For example, with interval 3 and the last
                // show 2 days ago, 2 < 3 blocks the dialog.
                if (checkShowCycle()) {
                    return false
                }
                updateAfterShowDialog()
            } else {
                return true
            }

        } else {
            updateAllData(responseData)
            updateAfterShowDialog()
        }

        return true
    }

    private fun checkShowTimes(): Boolean {

        if (getShowTimes() < getTotalShowTime()) {
            return true
        } else {
            return false
        }

    }

    private fun checkShowCycle(): Boolean {
        // Integer division yields whole days elapsed, so 36 hours counts as 1.
        val currentDay = (System.currentTimeMillis() - spHelper().getLong("last_time_check_version")) / (1000 * 60 * 60 * 24)

        if (currentDay < spHelper().getInt("dialog_show_sycle") ) {
            return true
        } else {
            return false
        }
    }

    private fun getTotalShowTime(): Int {
        return spHelper().getInt("total_show_times")
    }

    private fun getShowTimes(): Int {
        return spHelper().getInt("dialog_has_show_times")
    }

    private fun checkLastUpgradeVersion(currentVersion: String?): Boolean {
        val lastVersion = spHelper().getString("last_upgrad_eversion")

        if (lastVersion == currentVersion) {
            return true
        } else {
            return false
        }
    }

    private fun updateTotalShowTimesBeforeShowDialog(times: Int) {

        // If the stored total exceeds the new popTimes, the shown count resets to 0 and the stored
        // total is kept. For example, stored 5 and new 3 leaves 5 with the count at 0.
        if (spHelper().getInt("total_show_times") > times) {
            spHelper().put("dialog_has_show_times", 0)
        } else {
            spHelper().put("total_show_times", times)
        }

    }

    private fun updateCycleBeforeShowDialog(day:Int){
        spHelper().put("dialog_show_sycle",day)
    }

    /**
     * Runs only when the result is true, so the timestamp marks the last show.
     */
    private fun updateAfterShowDialog() {

        spHelper().put(
            "last_time_check_version",
            System.currentTimeMillis()
        )
        spHelper().put(
            "dialog_has_show_times",
            spHelper().getInt("dialog_has_show_times") + 1
        )
    }

    /**
     * Entering a new version: records it and restarts the count at 0, then updateAfterShowDialog
     * makes it 1. A null popInterval throws here.
     */
    private fun updateAllData(responseData: ResponseApkUpgradeModel) {
        spHelper().put("last_upgrad_eversion", responseData.`package`.versionName)
        spHelper().put(
            "last_time_check_version",
            System.currentTimeMillis()
        )
        spHelper().put("total_show_times", responseData.strategy.popTimes ?: 0)
        spHelper().put("dialog_has_show_times", 0)
        spHelper().put("dialog_show_sycle",responseData.strategy.popInterval!!)
    }

    /**
     * Fetches the SharedPrefUtils instance anew on every call.
     */
    private fun spHelper(): SharedPrefUtils {
        return SharedPrefUtils.getInstance(appContext!!)
    }

}
