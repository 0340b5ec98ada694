/*
 * Stand-in for the device that hosts the app: a launcher and system run under Robolectric. It
 * starts the manga server stand-in on the port given by -Dport (8080 by default) with the proxy
 * settings pointed at it, creates the activity of the manifest's launcher entry, runs the main
 * looper, follows each activity and service the app starts, grants the permissions it asks for as
 * a user tapping Allow would, and prints the text on the screen. It runs for -Dseconds (30).
 * README: mvn -q test -Dtest=Launcher -Dport=8080
 */
package host

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import mangaserver.MangaServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class Launcher {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun launch() {
        val port = System.getProperty("port", "8080").toInt()
        val server = MangaServer(File("stubs/server"), port)
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port.toString())
        println("host: manga server stand-in on 127.0.0.1:${server.port}")

        var activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val handled = mutableSetOf<ShadowActivity.PermissionsRequest>()
        var dialog: android.app.Dialog? = null
        val end = System.currentTimeMillis() + System.getProperty("seconds", "30").toLong() * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
            val request = shadowOf(activity).lastRequestedPermission
            if (request != null && handled.add(request)) {
                println("host: ${activity.javaClass.simpleName} asks for ${request.requestedPermissions.joinToString()}; Allow")
                shadowOf(app).grantPermissions(*request.requestedPermissions)
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            }
            val shown = ShadowAlertDialog.getLatestDialog()
            if (shown != null && shown !== dialog && shown.isShowing) {
                dialog = shown
                println("host: dialog: " + texts(shown.window!!.decorView).joinToString(" | "))
            }
            shadowOf(app).nextStartedService?.let { intent ->
                println("host: starts service ${intent.component!!.className}")
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent)
                        .create().startCommand(0, 1)
            }
            shadowOf(app).nextStartedActivity?.let { intent ->
                if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
                    // the system's permission dialog: answered above
                } else if (intent.component?.packageName == app.packageName) {
                    screen(activity)
                    activity = start(intent)
                } else {
                    println("host: no app here for ${intent.action} ${intent.data}")
                }
            }
        }
        screen(activity)
        server.stop()
    }

    private fun start(intent: Intent): Activity {
        println("host: starts ${intent.component!!.className}")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun screen(activity: Activity) {
        println("---- screen of ${activity.javaClass.simpleName} ----")
        texts(activity.window.decorView).forEach { println(it) }
        println("----")
    }

    /** The texts of the views that are on screen, in layout order. */
    private fun texts(view: View): List<String> {
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return emptyList()
        if (view is TextView) return listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        if (view !is ViewGroup) return emptyList()
        return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    }
}
