/*
 * Holds the device, installed version, network, phone and channel fields of an APK upgrade
 * request.
 */
package com.mivarex.appupdate.data.model

import java.io.Serializable

data class RequestApkUpgradeModel (
    var DeviceId: String,
    var VersionCode: Int,
    var VersionName: String,
    var Network: Int,
    var PhoneModel: String?,
    var PhoneVersion:String?,
    var AndroidId: String?,
    var Channel : String?
) : Serializable
