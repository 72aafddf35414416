package com.mivarex.appupdate.utils

import org.apache.commons.codec.digest.DigestUtils
import java.io.File

class FileMD5Utils {

    /**
     * Lower-case hex MD5 of the file, "" when it cannot be read.
     */
    fun getApkMD5(path: String): String {
        val file = File(path)
        if (!file.isFile) return ""
        return file.inputStream().use { DigestUtils.md5Hex(it) }
    }
}
