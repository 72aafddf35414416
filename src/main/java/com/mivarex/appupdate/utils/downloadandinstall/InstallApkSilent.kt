/*
 * Installs an APK without a prompt: it streams the file into a new PackageInstaller session as
 * base.apk and commits it. The system delivers the outcome as a broadcast to this app.
 */
package com.mivarex.appupdate.utils.downloadandinstall

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import java.io.File

/**
 * Installs without asking through a PackageInstaller session (needs INSTALL_PACKAGES, a system app).
 */
object InstallApkSilent {

    fun installApkSilent(context: Context, path: String) {
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        val sessionId = installer.createSession(params)
        installer.openSession(sessionId).use { session ->
            val file = File(path)
            // The length given is the file's size, so the session expects exactly that many bytes.
            session.openWrite("base.apk", 0, file.length()).use { out ->
                file.inputStream().use { it.copyTo(out) }
                // Flushes the written bytes to disk before the session is committed.
                session.fsync(out)
            }
            // The session id as request code gives each install its own PendingIntent; the result
            // goes only to this package.
            val intent = PendingIntent.getBroadcast(context, sessionId,
                Intent("com.mivarex.appupdate.INSTALL_RESULT").setPackage(context.packageName),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
            // The install goes on after use closes the session; its status arrives through the
            // intent sender.
            session.commit(intent.intentSender)
        }
    }
}
