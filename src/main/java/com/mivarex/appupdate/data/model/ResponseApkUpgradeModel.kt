package com.mivarex.appupdate.data.model

import java.io.Serializable

/**
 * Both strategy and package are declared non-null, so code reading them does not null-check.
 */
data class ResponseApkUpgradeModel(
    val strategy: ResponseApkUpgradeStrategyModel,
    val `package`: ResponseApkUpgradePackageModel
) : Serializable
