package com.mivarex.appupdate.data.model

import java.io.Serializable

/**
 * Both Strategy and Package are declared non-null, so code reading them does not null-check.
 */
data class ResponseApkUpgradeModel(
    val Strategy: ResponseApkUpgradeStrategyModel,
    val Package: ResponseApkUpgradePackageModel
) : Serializable
