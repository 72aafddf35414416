package com.mivarex.appupdate.data.model

import java.io.Serializable

/**
 * How often the upgrade dialog may show for one version: popTimes in all, popInterval days apart.
 */
data class ResponseApkUpgradeStrategyModel(
    val popTimes: Int?,
    val popInterval: Int?
) : Serializable
