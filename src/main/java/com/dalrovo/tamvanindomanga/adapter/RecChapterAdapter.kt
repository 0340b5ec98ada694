/*
 * Lists a manga's chapters and handles a tapped chapter in one of two modes chosen by setStatus.
 * In reading mode, a tap records the chapter with AlreadyHelper and opens ImageActivity with its
 * id. In download mode, a tap starts ImageMangaDownloadTask, whose result is passed back to
 * setDownloadChapter to write a download file through InputOutput. Row colour shows state: gray
 * for chapters AlreadyHelper reports as read, black otherwise, and red for chapters tapped while
 * download mode is on.
 */
package com.dalrovo.tamvanindomanga.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.dalrovo.tamvanindomanga.ImageActivity
import com.dalrovo.tamvanindomanga.R
import com.dalrovo.tamvanindomanga.holder.Chapter
import com.dalrovo.tamvanindomanga.holder.DownloadChapter
import com.dalrovo.tamvanindomanga.task.ImageMangaDownloadTask
import com.dalrovo.tamvanindomanga.utils.AlphanumComparator
import com.dalrovo.tamvanindomanga.utils.AlreadyHelper
import com.dalrovo.tamvanindomanga.utils.InputOutput

class RecChapterAdapter (private var context: Context, private var lChapter: ArrayList<Chapter>, private val titleManga:String):RecyclerView.Adapter<RecChapterAdapter.Holder>(){

    class Holder(var view:View):RecyclerView.ViewHolder(view){
        var textView:TextView = view.findViewById(R.id.ivrc_tv_title)
    }

    /**
     * setStatus changes this flag and rebinds every row, so row colours match the new mode.
     */
    private var isDownload = false
    private var alreadyHelper: AlreadyHelper = AlreadyHelper(context)
    /**
     * Holds ids tapped in download mode. It is read only while isDownload is true, so red marks
     * disappear when the mode is turned off and come back when it is turned on again.
     */
    private var listDownload:ArrayList<String> = arrayListOf()

    /**
     * Sorts a copy with AlphanumComparator, then writes it back reversed into the caller's own
     * list. Chapters sorted as A, B, C therefore end up as C, B, A in the list the caller passed
     * in.
     */
    init {
        //URUTKAN CHAPTER LALU BALIK URUTANNYA (TERBESAR DI ATAS)
        val lChapterTemp:List<Chapter> = lChapter.sortedWith(AlphanumComparator())
        var idx:Int = lChapterTemp.size-1
        for (i in lChapterTemp.indices){
            lChapter[i] = lChapterTemp[idx]
            idx--
        }
    }

    override fun getItemCount(): Int {
        return lChapter.size
    }

    fun setStatus(value:Boolean){
        isDownload = value
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {

        if (alreadyHelper.checkChapterAlready(lChapter[position].id)){
            holder.textView.setTextColor(Color.GRAY)
        }else{
            holder.textView.setTextColor(Color.BLACK)
        }
        // Red overrides the read or unread colour set just above, and the scan stops at the first
        // matching id.
        if (isDownload){
            for (i in listDownload.indices){
                if (lChapter[position].id==listDownload[i]){
                    holder.textView.setTextColor(Color.RED)
                    break
                }
            }
        }

        holder.textView.text = lChapter[position].title
        holder.view.tag = lChapter[position].id
        holder.view.setOnClickListener{
            if (isDownload){
                prepareDownloadChapter(lChapter[position])
                listDownload.add(lChapter[position].id)
                holder.textView.setTextColor(Color.RED)
            }else{
                holder.textView.setTextColor(Color.GRAY)
                alreadyHelper.addThisChapter(lChapter[position].id)
                val intent = Intent(context,ImageActivity::class.java)
                intent.putExtra("idChapter",lChapter[position].id)
                context.startActivity(intent)
            }
        }
    }

    //FUNGSI PERSIAPAN UNTUK MENCARI CHAPTER YANG AKAN DI DOWNLOAD
    private fun prepareDownloadChapter(chapter: Chapter) {
        // setDownloadChapter is passed as a function reference, so the file is written only after
        // the task has fetched the chapter's image links.
        val coreDownloadImageJson = ImageMangaDownloadTask(chapter.id,chapter.title,titleManga,::setDownloadChapter)
        coreDownloadImageJson.execute()
    }

    //FUNGSI SETELAH MENDAPATKAN LINK GAMBAR-GAMBAR UNTUK DI DOWNLOAD
    private fun setDownloadChapter(dChapter:DownloadChapter) {
        // An empty image list means no pages were found, so a short toast is shown instead of
        // creating a file.
        if (dChapter.listImage.isNotEmpty()){
            val inputOutput = InputOutput()
            inputOutput.createDownloadChapterFile(dChapter)
        }else{
            Toast.makeText(context,"Chapter tidak ditemukan silahkan hubungin developer!",Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): Holder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_view_recycle_chapter,parent,false)
        return Holder(view)
    }
}
