/*
 * Event codes for APIEventReport.report, each paired with a readable description.
 */
package com.mivarex.appupdate.feature.report

enum class APIEventReportType(private val type: Int, val description: String) {
    DOWNLOAD_COMPLETE(1, "下载完成"),
    INSTALL_COMPLETE(2, "安装完成"),
    INSTALL_FAILED(3, "安装失败"),
    PACKAGE_CHECK_FAILED(4, "安装包校验失败");

    fun getType(): Int {
        return type
    }
}
