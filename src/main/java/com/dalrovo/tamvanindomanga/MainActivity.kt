/*
 * Hosts a tabbed ViewPager and a card that mirrors chapter download progress pushed over the Otto
 * bus. On newer Android, unless read-storage is already granted, it first asks for network and
 * storage permissions, and it only wires the tabs and starts DownloadService once
 * onRequestPermissionsResult sees read-storage granted. Older versions, or a granted read-storage,
 * do both straight away in onCreate. The activity listens on the bus only between
 * onResume and onPause, so updates posted while it is paused are not shown. The shared companion
 * status decides whether Back closes the app or posts on the bus.
 */
package com.dalrovo.tamvanindomanga

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.squareup.otto.Subscribe
import com.dalrovo.tamvanindomanga.adapter.PageMainAdapter
import com.dalrovo.tamvanindomanga.holder.DownloadChapter
import com.dalrovo.tamvanindomanga.service.DownloadService
import com.dalrovo.tamvanindomanga.utils.BusStation
import com.dalrovo.tamvanindomanga.utils.SimpleDialog

class MainActivity : AppCompatActivity() {
    companion object {
        /**
         * JvmStatic makes this a real static for Java callers; a nonzero value makes onBackPressed
         * post on the bus instead of exiting, and onBackPressed sets it back to 0.
         */
        @JvmStatic
        var status = 0
    }

    private lateinit var mSectionPagerAdapter: PageMainAdapter
    private lateinit var mViewPager: ViewPager

    private lateinit var cd: CardView
    private var isDownloading = false
    private lateinit var textTitle: TextView
    private lateinit var textStatus: TextView
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mSectionPagerAdapter = PageMainAdapter(supportFragmentManager, this)


        mViewPager = findViewById(R.id.ac_container_tablayout)
        mViewPager.adapter = mSectionPagerAdapter

        // Above API 22, unless read-storage is already granted, the tab setup and the service start
        // wait for the permission result, because runtime permissions apply there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !checkIfAlreadyPermission()) {
            requestForSpecificPermission()
        } else {
            val tabLayout: TabLayout = findViewById(R.id.ac_tablayout_menu)
            tabLayout.setupWithViewPager(mViewPager)
            val service = Intent(this, DownloadService::class.java)
            startService(service)
        }

        cd = findViewById(R.id.ivrd_cv_main)
        textTitle = findViewById(R.id.ivrd_tv_title)
        textStatus = findViewById(R.id.ivrd_tv_status)
        progressBar = findViewById(R.id.ivrd_pb_status)

        // Tapping toggles the card's visibility; since a GONE view receives no taps, in practice a
        // tap hides it.
        cd.setOnClickListener { view ->
            if (view.visibility == View.GONE) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The card is hidden on every resume, and the next DOWNLOADING update shows it again.
        cd.visibility = View.GONE
        BusStation.bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        BusStation.bus.unregister(this)
    }

    /**
     * Otto delivers on the posting thread, so every view change is moved onto the UI thread.
     */
    @Subscribe
    fun sendMessage(data: DownloadChapter) {
        runOnUiThread {
            if (cd.visibility == View.GONE) {
                cd.visibility = View.VISIBLE
            }
            if (textTitle.text != data.titleChapter) {
                textTitle.text = data.titleChapter
            }
            if (textStatus.text != getStatus(data.status)) {
                textStatus.text = getStatus(data.status)
            }
            // The bar counts images and current is zero-based: with 12 images and current 4, it
            // shows 5 of 12.
            if (data.status == DownloadChapter.Status.DOWNLOADING) {
                isDownloading = true
                if (progressBar.visibility != View.VISIBLE) {
                    progressBar.visibility = View.VISIBLE
                }
                progressBar.progress = 0
                progressBar.max = data.listImage.size
                progressBar.progress = data.current + 1

            } else {
                // Any status other than DOWNLOADING hides the card and leaves the bar invisible,
                // set full at 10 of 10.
                isDownloading = false
                cd.visibility = View.GONE
                if (progressBar.visibility != View.INVISIBLE) {
                    progressBar.visibility = View.INVISIBLE
                }
                progressBar.progress = 0
                progressBar.max = 10
                progressBar.progress = 10
            }
        }
    }

    /**
     * The when covers all four Status values without an else, so adding a value stops this
     * compiling until it is mapped.
     */
    private fun getStatus(status: DownloadChapter.Status): String {
        return when (status) {
            DownloadChapter.Status.DISABLE -> "DISABLE"
            DownloadChapter.Status.WAITING -> "WAITING"
            DownloadChapter.Status.DONE -> "DONE"
            DownloadChapter.Status.DOWNLOADING -> "DOWNLOADING"
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only a result for all five requested permissions is acted on; any other length, such as
        // an empty array, leaves the tabs unset and the service unstarted.
        if (grantResults.size == 5)
            // index 3 is READ_EXTERNAL_STORAGE in the requested list
            if (grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                val tabLayout: TabLayout = findViewById(R.id.ac_tablayout_menu)
                tabLayout.setupWithViewPager(mViewPager)
                val service = Intent(this, DownloadService::class.java)
                startService(service)
            } else {
                // On denial, a dialog's only button closes the activity and ends the whole
                // process.
                val simpleDialog = SimpleDialog(this)
                simpleDialog.createShowAndListener(
                        "Aplikasi ini membutuhkan perizinan Penyimpanan/Storage, Silahkan periksa perizinan Pengaturan Android",
                        DialogInterface.OnClickListener { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            finish()
                            System.exit(0)
                        })
            }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onBackPressed() {
        // Zero means there is nothing to go back from, so the process exits; otherwise listeners
        // get an empty-string event, and the next Back exits.
        if (status == 0) {
            finish()
            System.exit(0)
        } else {
            BusStation.bus.post("")
            status = 0
        }
    }

    private fun requestForSpecificPermission() {
        // The order matters because onRequestPermissionsResult reads index 3 as
        // READ_EXTERNAL_STORAGE; request code 101 is never checked there.
        ActivityCompat.requestPermissions(this, arrayOf(
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), 101)

    }

    /**
     * Returns true only when READ_EXTERNAL_STORAGE is granted; otherwise onCreate requests the five
     * permissions listed above.
     */
    private fun checkIfAlreadyPermission(): Boolean {
        val result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        return result == PackageManager.PERMISSION_GRANTED
    }
}
