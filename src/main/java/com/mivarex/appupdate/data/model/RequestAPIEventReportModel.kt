/*
 * Carries one event report: device and app identifiers, network and phone details, channel, event
 * type and message, and a new version code.
 */
package com.mivarex.appupdate.data.model

import java.io.Serializable

data class RequestAPIEventReportModel(
        var DeviceId: String,
        var AndroidId: String,
        var VersionCode: Int,
        var VersionName: String,
        var Network: Int,
        var PhoneModel: String?,
        var PhoneVersion: String?,
        var Channel: String?,
        var EventType: Int,
        var EventMsg: String?,
        var NewVersionCode: Int
) : Serializable
