/*
 * Lists chapter paths by file name. The status given at construction decides what a tap does. With
 * status 0, a tap hands the path back through changeStatus with the value 1, so the owner can
 * react by switching lists. With status 1, a tap opens ImageActivity with the path as the
 * pathChapter extra. Any other status leaves rows without a click listener.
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

import com.dalrovo.tamvanindomanga.ImageActivity
import com.dalrovo.tamvanindomanga.R

import java.io.File

class RecOfflineAdapter(private var changeStatus: ((status:Int, path:String) -> Unit), private var listData: List<String>, private var status: Int, private var context: Context) : RecyclerView.Adapter<RecOfflineAdapter.Holder>() {
    class Holder(var view: View): RecyclerView.ViewHolder(view){
        var textView: TextView = view.findViewById(R.id.ivrc_tv_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): Holder {
        val view =
            LayoutInflater.from(parent!!.context).inflate(R.layout.item_view_recycle_chapter, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    /**
     * This override takes a nullable holder, so binding is skipped when it is null.
     */
    override fun onBindViewHolder(holder: Holder?, position: Int) {
        if (holder != null) {
            holder.textView.setTextColor(Color.BLACK)
            // Only the last path segment is shown. For example, a/b/Chapter 5 shows Chapter 5.
            holder.textView.text = File(listData[position]).name
            if (status == 0){
                holder.view.setOnClickListener{
                    changeStatus.invoke(1, listData[position])
                }
            }else if(status == 1){
                holder.view.setOnClickListener {
                    val intent = Intent(context, ImageActivity::class.java)
                    intent.putExtra("pathChapter", listData[position])
                    context.startActivity(intent)
                }
            }
        }
    }
}
