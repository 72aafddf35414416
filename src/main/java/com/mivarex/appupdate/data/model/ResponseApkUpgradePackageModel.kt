package com.mivarex.appupdate.data.model

import java.io.Serializable

/**
 * The newer package; an empty versionName or apkUrl means there is none.
 */
data class ResponseApkUpgradePackageModel(
    val versionName: String,
    val versionDesc: String?,
    val apkUrl: String?,
    val apkSize: Long?,
    val apkMd5: String?
) : Serializable
