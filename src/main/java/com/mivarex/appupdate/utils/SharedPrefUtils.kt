/*
 * Wraps one SharedPreferences file, named by SpTipsUtils.BS_UPGRADE, behind a process-wide
 * instance. getInstance must run before any put or get, because those dereference sp. Puts write
 * asynchronously with apply, and getters supply fixed defaults. cleanSp wipes and deletes the file
 * and drops the instance.
 */
package com.mivarex.appupdate.utils

import android.content.Context
import android.content.SharedPreferences

import com.mivarex.appupdate.main.BsuApplication

class SharedPrefUtils {

    companion object {
        private var sharedPrefUtils: SharedPrefUtils? = null

        private var sp: SharedPreferences? = null

        fun getInstance(context: Context): SharedPrefUtils{

            // Double-checked creation: the outer test skips locking once both are set, and the
            // inner tests keep two racing threads from creating either one twice.
            if (sharedPrefUtils == null || sp == null) {
                synchronized(SharedPrefUtils::class.java) {
                    if (sharedPrefUtils == null) {
                        sharedPrefUtils = SharedPrefUtils()
                    }
                    if (sp == null) {
                        sp = context.getSharedPreferences(SpTipsUtils.BS_UPGRADE, Context.MODE_PRIVATE)
                    }
                }
            }
            return sharedPrefUtils!!

        }

    }


    fun put(key: String, value: String) {
        val editor = sp!!.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun put(key: String, value: Long) {
        val editor = sp!!.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun put(key: String, value: Boolean) {
        val editor = sp!!.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun put(key: String, value: Int) {
        val editor = sp!!.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun getInt(key: String): Int {
        return sp!!.getInt(key, 0)
    }

    fun getLong(key: String): Long {
        return sp!!.getLong(key, 0)
    }

    fun getLong(key: String, l: Long): Long {
        return sp!!.getLong(key, l)
    }

    fun getString(key: String): String? {
        return sp!!.getString(key, "")
    }

    /**
     * A missing key reads as true, while getInt and getLong default to 0.
     */
    fun getBoolean(key: String): Boolean {
        return sp!!.getBoolean(key, true)
    }

    fun cleanSp() {
        // The values are cleared too: the file's cached copy would otherwise be written back.
        sp!!.edit().clear().commit()
        BsuApplication.getInstance().getMyContext()!!.deleteSharedPreferences(SpTipsUtils.BS_UPGRADE)
        // Only the wrapper is reset. sp stays set, so the next getInstance makes a new wrapper
        // over the same SharedPreferences object.
        sharedPrefUtils = null
    }

}
