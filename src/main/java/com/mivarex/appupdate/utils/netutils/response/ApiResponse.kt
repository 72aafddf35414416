package com.mivarex.appupdate.utils.netutils.response

/**
 * The server's reply: a message and, for a version check, the data.
 */
data class ApiResponse<T>(
    val message: String?,
    val data: T?
)
