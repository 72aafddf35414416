package com.mivarex.appupdate.enums

/**
 * Why a download failed; the type code is handed to DownloadStateListener.onFailed.
 */
enum class UpgradeErrorTypes(val type: Int) {
    EMPTY_NET_WORK_ERROR(1),
    NET_WORK_NO_WIFI(2),
    DOWNLOAD_RESOURCE_IS_NULL(3),
    COMPLETE_RENAME_ERROR(4),
    START_INSTALL_FAILED(5),
    CREATE_FOLDER_FAILED(6)
}
