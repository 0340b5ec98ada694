/*
 * Shows download chapters in a list, each row with a title, a status word and a progress bar. The
 * list is fixed when the adapter is built. Live progress arrives through
 * setCurrentDownloadWorking, which stores one chapter and redraws the row whose title matches it.
 * During binding, that stored chapter replaces the list entry with the same title, so its newer
 * status and page count appear without the list changing.
 */
package com.dalrovo.tamvanindomanga.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.dalrovo.tamvanindomanga.R
import com.dalrovo.tamvanindomanga.holder.DownloadChapter
import com.dalrovo.tamvanindomanga.holder.DownloadChapter.Status

class RecDownloadAdapter(private var listDownloadChapter: List<DownloadChapter>) : RecyclerView.Adapter<RecDownloadAdapter.Holder>(){
    /**
     * Holds the chapter now downloading. It is null until setCurrentDownloadWorking is first
     * called, and it holds only one chapter at a time.
     */
    private var currentWork: DownloadChapter? = null
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data: DownloadChapter = if (currentWork != null){
            if(currentWork!!.titleChapter == listDownloadChapter[position].titleChapter){
                currentWork!!
            }else{
                listDownloadChapter[position]
            }
        }else {
            listDownloadChapter[position]
        }
        // Each view is written only when its text differs, so frequent progress redraws skip
        // needless sets.
        if(holder.textTitle.text != data.titleChapter)
        {
            holder.textTitle.text = data.titleChapter
        }
        if(holder.textStatus.text != getStatus(data.status))
        {
            holder.textStatus.text = getStatus(data.status)
        }
        if(data.status == Status.DOWNLOADING)
        {
            if (holder.progressBar.visibility != View.VISIBLE)
                holder.progressBar.visibility = View.VISIBLE
            holder.progressBar.max = data.listImage.size
            // Because current is zero-based, it shows the page in progress. For example, current 4
            // with 12 images shows 5 of 12.
            holder.progressBar.progress = data.current + 1
        }else{
            if (holder.progressBar.visibility != View.INVISIBLE){
                holder.progressBar.visibility = View.INVISIBLE
            }
            // Setting max and progress both to 10 leaves the hidden bar full.
            holder.progressBar.max = 10
            holder.progressBar.progress = 10
        }
    }
    private fun getPosition(data: DownloadChapter): Int{
        // Matches by title alone, so the first of any duplicate titles wins. If no title matches,
        // the result is -1.
        return this.listDownloadChapter.indexOfFirst { it.titleChapter == data.titleChapter }
    }
    fun setCurrentDownloadWorking(data: DownloadChapter){
        this.currentWork = data
        notifyItemChanged(getPosition(data))
    }
    private fun getStatus(status: Status):String{
        return when(status){
            Status.DISABLE -> "DISABLE"
            Status.WAITING -> "WAITING"
            Status.DONE -> "DONE"
            Status.DOWNLOADING -> "DOWNLOADING"
        }
    }
    class Holder(var view: View): RecyclerView.ViewHolder(view){
        var textTitle: TextView = view.findViewById(R.id.ivrd_tv_title)
        var textStatus: TextView = view.findViewById(R.id.ivrd_tv_status)
        var progressBar: ProgressBar = view.findViewById(R.id.ivrd_pb_status)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): Holder {
        val view = LayoutInflater.from(parent!!.context)
            .inflate(R.layout.item_view_recycle_download, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return listDownloadChapter.size
    }

}
