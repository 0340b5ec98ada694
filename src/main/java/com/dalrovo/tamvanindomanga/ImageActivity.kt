/*
 * Shows a chapter's page images in a vertical list, taken either from ImageMangaTask when the
 * launching intent carries "idChapter" or from local storage at "pathChapter" when it does not.
 * Both paths end in setImageList, which builds the list view, so the screen stays empty until that
 * call runs. An ad banner is requested in every case.
 */
package com.dalrovo.tamvanindomanga

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.dalrovo.tamvanindomanga.adapter.RecImageAdapter
import com.dalrovo.tamvanindomanga.task.ImageMangaTask
import com.dalrovo.tamvanindomanga.utils.InputOutput

class ImageActivity : AppCompatActivity() {

    private lateinit var idChapter: String
    private lateinit var coreTask: ImageMangaTask
    private var isOnline: Boolean = true
    private lateinit var recyclerView: RecyclerView
    private var isAlready: Boolean = false
    private lateinit var lImage: List<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)

        // Without an "idChapter" extra the chapter is read from local storage
        try {
            idChapter = intent.extras!!.getString("idChapter")
            isOnline = true
        } catch (e: IllegalStateException) {
            isOnline = false
            val pathChapter = intent.extras!!.getString("pathChapter")
            // In this branch the list is filled at once during onCreate, and no task is created.
            setImageList(InputOutput().getListImageOfflineChapter(pathChapter))
        }


        if (isOnline)
        {
            coreTask = ImageMangaTask(idChapter, ::setImageList)
            coreTask.execute()
        }



        val ad: AdView = findViewById(R.id.ai_ads_main)
        val adRequest = AdRequest.Builder()
                .build()
        ad.loadAd(adRequest)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // coreTask is only initialised in the online branch, so this guard keeps an unset lateinit
        // from being read.
        if (isOnline) coreTask.cancel(true)
    }

    /**
     * Called either directly from onCreate or later as the ImageMangaTask callback. It stores the
     * list, marks isAlready and attaches a fresh adapter each time.
     */
    private fun setImageList(listImage: List<String>)
    {
        this.lImage = listImage
        isAlready = true
        recyclerView = findViewById(R.id.am_rv_main)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = RecImageAdapter(this, listImage)
    }
}
