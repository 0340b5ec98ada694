/*
 * Shows a manga's details and chapter list for the "idManga" extra, both loaded by InfoMangaTask
 * and delivered through two callbacks, setManga and setChapter. Those callbacks set isMangaArrived
 * and isChapterArrived, and the button handlers check these flags before touching dataManga or
 * recView, because those lateinit fields stay unset until the data arrives. The download button
 * toggles a chapter-selection mode passed on to RecChapterAdapter. The bookmark button saves or
 * deletes a History entry through HistoryHelper. setChapter reads dataManga.title, so it depends
 * on setManga having run first.
 */
package com.dalrovo.tamvanindomanga

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.squareup.picasso.Picasso
import com.dalrovo.tamvanindomanga.adapter.RecChapterAdapter
import com.dalrovo.tamvanindomanga.holder.Chapter
import com.dalrovo.tamvanindomanga.holder.History
import com.dalrovo.tamvanindomanga.holder.Manga
import com.dalrovo.tamvanindomanga.task.InfoMangaTask
import com.dalrovo.tamvanindomanga.utils.BitmapTrans
import com.dalrovo.tamvanindomanga.utils.HistoryHelper

class InfoActivity : AppCompatActivity() {

    private lateinit var idManga: String
    private lateinit var coreTask: InfoMangaTask
    /**
     * True while download selection mode is on. It is passed to the chapter adapter through
     * setStatus whenever that adapter exists.
     */
    private var isDownload = false
    private lateinit var buttonDownload: ImageButton
    private lateinit var buttonBookmark: ImageButton
    private lateinit var recView: RecyclerView
    private lateinit var buttonShare: ImageButton
    // Holder
    private lateinit var dataManga: Manga
    private lateinit var dataChapter: List<Chapter>
    // Status
    private var isMangaArrived = false
    private var isChapterArrived = false
    /**
     * Starts from HistoryHelper.checkHistory in setManga and is flipped afterwards only by the
     * bookmark button.
     */
    private var isBookmark = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)

        // Ambil idManga
        idManga = intent.extras!!.getString("idManga")

        coreTask = InfoMangaTask(idManga, ::setManga, ::setChapter)
        coreTask.execute()

        buttonDownload = findViewById(R.id.ai_ib_download)
        buttonBookmark = findViewById(R.id.ai_ib_bookmark)
        buttonShare = findViewById(R.id.ai_ib_share)
        buttonDownload.setColorFilter(Color.BLACK)
        buttonShare.setColorFilter(Color.BLACK)

        // The purple tint marks the mode as on and black marks it off. If the chapter list has not
        // arrived yet, only the flag, tint and toast change, because recView is not set until
        // setChapter runs.
        buttonDownload.setOnClickListener {
            val button = it as ImageButton
            if (isDownload)
            {
                button.setColorFilter(Color.BLACK)
                isDownload = false
                if (isChapterArrived)
                {
                    (this.recView.adapter as RecChapterAdapter).setStatus(false)
                }
            }
            else
            {
                isDownload = true
                Toast.makeText(baseContext, "Pilih Chapter yang ingin di DOWNLOAD!", Toast.LENGTH_SHORT).show()
                button.setColorFilter(Color.rgb(211, 0, 226))
                if (isChapterArrived)
                {
                    (this.recView.adapter as RecChapterAdapter).setStatus(true)
                }
            }
        }

        buttonBookmark.setOnClickListener{
            val button = it as ImageButton
            // Every branch needs dataManga, so a click before setManga has run leaves both the
            // tint and the flag unchanged.
            if (isBookmark)
            {
                if (isMangaArrived)
                {
                    // The History is rebuilt from the same three fields used when it was saved, so
                    // deleteHistory gets matching data.
                    val dataHistory = History(dataManga.idManga, dataManga.title, dataManga.cover)
                    val coreHistory = HistoryHelper(this)
                    coreHistory.deleteHistory(dataHistory)
                    button.setColorFilter(Color.BLACK)
                    isBookmark = false
                }
            }
            else if (isMangaArrived)
            {
                val dataHistory = History(dataManga.idManga, dataManga.title, dataManga.cover)
                val coreHistory = HistoryHelper(this)
                coreHistory.saveHistory(dataHistory)
                button.setColorFilter(Color.rgb(211, 0, 226))
                isBookmark = true
            }
        }

        val ad: AdView = findViewById(R.id.ai_ads_main)
        val adRequest = AdRequest.Builder()
                .build()
        ad.loadAd(adRequest)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The task is cancelled after the activity starts finishing, so a late result is not
        // delivered to this screen.
        coreTask.cancel(true)
    }

    private fun setManga(manga: Manga)
    {
        this.dataManga = manga
        this.isMangaArrived = true
        // Deklrasi
        val title = findViewById<TextView>(R.id.ai_tv_title)
        val ivCover = findViewById<ImageView>(R.id.ai_iv_cover)
        val altTitle = findViewById<TextView>(R.id.ai_tv_alttitle)
        val author = findViewById<TextView>(R.id.ai_tv_author)
        val artist = findViewById<TextView>(R.id.ai_tv_artist)
        val lastUpdate = findViewById<TextView>(R.id.ai_tv_last_update)
        val totalChapter = findViewById<TextView>(R.id.ai_tv_last_totalchapter)

        // Masukkan data
        Picasso.with(this)
                .load("http://pecintakomik.com" + manga.cover)
                .transform(BitmapTrans())
                .placeholder(R.drawable.loading)
                .into(ivCover)
        title.text = manga.title
        altTitle.text = manga.altTitle
        author.text = manga.author
        artist.text = manga.artist
        // These fields show "-" until setChapter replaces them with the chapter data.
        lastUpdate.text =  "-"
        totalChapter.text = "-"

        // Bookmark Checker
        val idManga = dataManga.idManga
        val mangaTitle = dataManga.title
        val cover = dataManga.cover
        val dataHistory = History(idManga, mangaTitle, cover)
        val coreHistory = HistoryHelper(this)
        // Sets the starting bookmark state from storage. A saved entry gives the purple tint and
        // isBookmark set to true; otherwise the tint is black and the flag stays false.
        if (coreHistory.checkHistory(dataHistory))
        {
            buttonBookmark.setColorFilter(Color.rgb(211, 0, 226))
            isBookmark = true;
        }
        else
        {
            buttonBookmark.setColorFilter(Color.BLACK)
        }
    }

    private fun setChapter(lChapter: List<Chapter>)
    {
        this.dataChapter = lChapter
        this.isChapterArrived = true
        // Declare
        val lastUpdate = findViewById<TextView>(R.id.ai_tv_last_update)
        val totalChapter = findViewById<TextView>(R.id.ai_tv_last_totalchapter)

        this.recView = findViewById(R.id.ai_rv_chapter)
        recView.layoutManager = LinearLayoutManager(this)
        // The delivered list is cast to ArrayList, so the task must supply that concrete type, or
        // the cast throws.
        recView.adapter = RecChapterAdapter(
                                    this,
                                        dataChapter as ArrayList<Chapter>,
                                        dataManga.title)
        // Masukkan data
        lastUpdate.text = getLastUpdateString(lChapter)
        totalChapter.text = lChapter.size.toString()
    }

    /**
     * Returns timeCreate of the newest chapter: RecChapterAdapter has already sorted the list in
     * place, newest first, so that is index 0.
     */
    private fun getLastUpdateString(lChapter: List<Chapter>): String
    {
        return lChapter[0].timeCreate
    }
}
