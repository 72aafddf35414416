package com.mivarex.appupdate.utils

import java.io.File

object FileUtil {

    /**
     * Deletes the folder with everything in it.
     */
    fun deleteDir(dir: File): Boolean {
        return dir.deleteRecursively()
    }

    fun deleteFile(path: String): Boolean {
        return File(path).delete()
    }

    /**
     * Length in bytes, 0 when the file is missing.
     */
    fun getFileSize(path: String): Long {
        return File(path).length()
    }

    /**
     * True when the folder holds no file (or does not exist).
     */
    fun isFileEmpty(path: String): Boolean {
        return File(path).list().isNullOrEmpty()
    }
}
