/*
 * Runs an update check at startup and then routes to MainActivity. Crash reporting is set up
 * first, then Task runs with setResult as its callback. setResult opens MainActivity directly
 * unless the returned Update counts as newer than Update(9). In that case the user chooses between
 * opening the update link and continuing. Every path finishes the splash activity.
 */
package com.dalrovo.tamvanindomanga

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.ndk.CrashlyticsNdk
import com.dalrovo.tamvanindomanga.updater.holder.Update
import com.dalrovo.tamvanindomanga.updater.task.Task
import com.dalrovo.tamvanindomanga.utils.SimpleDialog

import io.fabric.sdk.android.Fabric

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fabric starts before the update task, so crashes during the check are reported.
        Fabric.with(this, Crashlytics(), CrashlyticsNdk())

        // Task gets a reference to setResult and hands it the result, which may be null.
        val updater = Task(::setResult)
        updater.execute()
    }

    private fun setResult(update: Update?) {
        if (update != null) {
            // The dialog appears only when isNewFrom reports the fetched Update as newer than a
            // fixed Update(9).
            if (update.isNewFrom(Update(9))) {
                val simpleDialog = SimpleDialog(this)
                simpleDialog.createShowAndListenerYesNo(
                        "Silahkan Update Aplikasi ke Versi Terbaru Saat Ini Untuk Penggunaan yang Lebih Baik!",
                        DialogInterface.OnClickListener { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            // Opens update.link in whatever app handles ACTION_VIEW, then ends the
                            // process instead of entering the app.
                            val browse = Intent(Intent.ACTION_VIEW, Uri.parse(update.link))
                            startActivity(browse)
                            finish()
                            System.exit(0)
                        },
                        DialogInterface.OnClickListener { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            val intent = Intent(this, MainActivity::class.java)
                            startActivity(intent)
                            finish()
                        })
            } else {
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
        } else {
            // A null result is handled like having no newer version: straight into MainActivity.
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
    }
}
