/*
 * Lists reading-history entries by title and cover image. Tapping a row opens InfoActivity for
 * that manga. Picasso loads each cover from the stored linkCover appended to a fixed site host and
 * shows a loading drawable until the cover arrives.
 */
package com.dalrovo.tamvanindomanga.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.dalrovo.tamvanindomanga.InfoActivity
import com.dalrovo.tamvanindomanga.R
import com.dalrovo.tamvanindomanga.holder.History

class RecHistoryAdapter(private var listHistory: List<History>, private var context: Context): RecyclerView.Adapter<RecHistoryAdapter.Holder>() {
    class Holder(var view: View): RecyclerView.ViewHolder(view){
        var imageView: ImageView = view.findViewById(R.id.ivrh_image_cover)
        var textView: TextView = view.findViewById(R.id.ivrh_text_title)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.textView.text = listHistory[position].title
        // linkCover is joined to the host with no separator, so it must hold a path that starts
        // with its own slash.
        Picasso.with(context).load("http://pecintakomik.com${listHistory[position].linkCover}").placeholder(R.drawable.loading).into(holder.imageView)
        holder.view.setOnClickListener{
            val intent = Intent(context, InfoActivity::class.java)
            // The idManga extra carries the tapped entry's id to InfoActivity. The position used
            // here is captured when the row is bound.
            intent.putExtra("idManga", listHistory[position].idManga)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return listHistory.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): Holder {
        val view =
            LayoutInflater.from(parent!!.context).inflate(R.layout.item_view_recycle_history, parent, false)
        return Holder(view)
    }
}
