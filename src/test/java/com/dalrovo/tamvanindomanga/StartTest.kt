/*
 * Tests app start-up. SplashActivity's update check reads version.properties from the local
 * server. MainActivity's permission handling decides whether the tabs are wired and
 * DownloadService is started. Its download card follows DownloadChapter posts on the bus.
 * splashResult waits until either a dialog appears or an activity starts, then returns both for
 * the test to check.
 */
package com.dalrovo.tamvanindomanga

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.support.design.widget.TabLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.dalrovo.tamvanindomanga.holder.DownloadChapter
import com.dalrovo.tamvanindomanga.service.DownloadService
import com.dalrovo.tamvanindomanga.utils.BusStation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class StartTest : AppTest() {

    /**
     * Returns the update dialog, or null, and the class name of the activity started, or null.
     */
    private fun splashResult(): Pair<AlertDialog?, String?> {
        open(SplashActivity::class.java)
        var dialog: AlertDialog? = null
        waitFor("the update check") {
            // Stays null until a dialog has been shown.
            dialog = ShadowDialog.getLatestDialog() as AlertDialog?
            dialog != null || shadowOf(app).peekNextStartedActivity() != null
        }
        // nextStartedActivity consumes the recorded intent, so it is read only once.
        return dialog to shadowOf(app).nextStartedActivity?.component?.className
    }

    @Test
    fun splashGoesStraightToMainWhenTheServerVersionIsNotNewer() {
        val (dialog, next) = splashResult()
        assertNull(dialog)
        assertEquals(MainActivity::class.java.name, next)
    }

    @Test
    fun splashOffersTheUpdateWhenTheServerVersionIsNewerAndBatalGoesOn() {
        // Rewrites this test's copy of the served file with a Code high enough that the splash
        // offers an update.
        File(data, "version.properties").writeText("Code=10\nVersion=2.0\nLink=http://updates.example/new\n")
        val (dialog, next) = splashResult()
        // No activity starts while the dialog is open.
        assertNull(next)
        assertTrue(dialog!!.findViewById<TextView>(android.R.id.message)!!.text.contains("Update"))
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        // The negative button goes on to MainActivity without updating.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun mainScreenShowsTabsStartsTheServiceAndCardsTheRunningDownload() {
        val main = mainScreen()
        val tabs = main.findViewById<TabLayout>(R.id.ac_tablayout_menu)
        // IntArray(5) in mainScreen is all zeros, which is PERMISSION_GRANTED, so the tabs are
        // wired.
        assertEquals(listOf("Home", "Browse", "User"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(DownloadService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // The card stays hidden until a chapter in DOWNLOADING state is posted.
        val card = main.findViewById<View>(R.id.ivrd_cv_main)
        assertEquals(View.GONE, card.visibility)
        // Four pages, with current at 1.
        val chapter = DownloadChapter("Sky Pirates", "Chapter 1", listOf("a", "b", "c", "d"), DownloadChapter.Status.DOWNLOADING, 1)
        BusStation.bus.post(chapter)
        idle()
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals("Chapter 1", main.findViewById<TextView>(R.id.ivrd_tv_title).text)
        assertEquals("DOWNLOADING", main.findViewById<TextView>(R.id.ivrd_tv_status).text)
        val bar = main.findViewById<ProgressBar>(R.id.ivrd_pb_status)
        assertEquals(4, bar.max)
        // max is the page count, 4. progress is current plus one: 1 + 1 = 2.
        assertEquals(2, bar.progress)
        // Posting the same object again with status DONE hides the card.
        chapter.status = DownloadChapter.Status.DONE
        BusStation.bus.post(chapter)
        idle()
        assertEquals(View.GONE, card.visibility)
    }

    @Test
    fun alreadyGrantedStorageWiresTheTabsAndStartsTheServiceWithoutAsking() {
        // Only these two permissions are granted, yet nothing is requested and the tabs and
        // service still start.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = open(MainActivity::class.java)
        assertNull(shadowOf(main).lastRequestedPermission)
        assertEquals(3, main.findViewById<TabLayout>(R.id.ac_tablayout_menu).tabCount)
        assertEquals(DownloadService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun deniedStorageShowsTheClosingDialogInsteadOfTabs() {
        val main = open(MainActivity::class.java)
        // Every result is granted (0) except index 3. The request code passed is 101.
        val denied = IntArray(5).also { it[3] = PackageManager.PERMISSION_DENIED }
        main.onRequestPermissionsResult(101, shadowOf(main).lastRequestedPermission.requestedPermissions, denied)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("Storage"))
        // On denial no tab is added and no service is started.
        assertEquals(0, main.findViewById<TabLayout>(R.id.ac_tablayout_menu).tabCount)
        assertNull(shadowOf(app).nextStartedService)
    }
}
