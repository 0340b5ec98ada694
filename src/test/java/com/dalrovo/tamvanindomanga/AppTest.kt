package com.dalrovo.tamvanindomanga

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalrovo.tamvanindomanga.service.DownloadService
import com.dalrovo.tamvanindomanga.utils.InputOutput
import mangaserver.MangaServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * Runs the app under Robolectric against the manga server stand-in, started on a free loopback
 * port with a copy of its data, with the proxy settings pointed at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    val root get() = File(Environment.getExternalStorageDirectory(), "MangaIndonesia")
    lateinit var data: File
    private lateinit var server: MangaServer
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun startServer() {
        data = Files.createTempDirectory("manga-data").toFile()
        listOf("catalogue.tsv", "version.properties").forEach { File("stubs/server", it).copyTo(File(data, it)) }
        server = MangaServer(data)
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port.toString())
        MainActivity.status = 0
    }

    @After
    fun stopAll() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        // DownloadService polls its queue for ever; its thread ends when its sleep is interrupted.
        Thread.getAllStackTraces().keys.filter { it.name.contains("MangaDownloadService") }.forEach { it.interrupt() }
        server.stop()
    }

    /** MangaIndonesia and its QUEUE folder, made as the app makes them (history file, then queue read). */
    fun queueReady(): InputOutput = InputOutput().apply {
        readHistory()
        getListDownloadChapter()
    }

    /** Starts DownloadService and waits until it has taken every queued chapter. */
    fun runDownloadService() {
        Robolectric.buildService(DownloadService::class.java).create().startCommand(0, 1)
        waitFor("the queue to empty", 30) { File(root, "QUEUE").list()!!.isEmpty() }
    }

    fun <T : Activity> open(type: Class<T>, vararg extras: Pair<String, String>): T {
        val intent = Intent(app, type).apply { extras.forEach { (k, v) -> putExtra(k, v) } }
        return Robolectric.buildActivity(type, intent).also { controllers += it }.setup().get()
    }

    /** MainActivity once the user has allowed the five permissions it asks for. */
    fun mainScreen(): MainActivity {
        val main = open(MainActivity::class.java)
        val request = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(5))
        return main
    }

    /** Runs the main looper until done() holds; the app's tasks retry for ever, so this fails instead. */
    fun waitFor(what: String, seconds: Long = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    fun page(activity: Activity, pager: Int, position: Int) {
        activity.findViewById<ViewPager>(pager).currentItem = position
        idle()
    }

    fun <T : Fragment> MainActivity.fragment(type: Class<T>): T {
        fun search(manager: FragmentManager): Fragment? = manager.fragments.orEmpty().filterNotNull()
                .firstNotNullOfOrNull { if (type.isInstance(it)) it else search(it.childFragmentManager) }
        return type.cast(search(supportFragmentManager))!!
    }

    fun list(view: View?, id: Int): RecyclerView = view!!.findViewById(id)

    fun count(list: RecyclerView) = list.adapter?.itemCount ?: 0

    /** A row of the list as its adapter makes and binds it. */
    fun row(list: RecyclerView, position: Int): View {
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }

    fun text(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).joinToString("") { text(view.getChildAt(it)) }
        else -> ""
    }

    fun rows(list: RecyclerView) = (0 until count(list)).map { text(row(list, it)) }
}
