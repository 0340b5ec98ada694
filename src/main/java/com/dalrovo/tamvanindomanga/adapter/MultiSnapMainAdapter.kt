/*
 * Binds a list of BaseManga items to snap-style cards in a RecyclerView. Each card shows a title
 * and a cover image, which Picasso loads through BitmapTrans with a loading placeholder. Holder
 * looks up the image and title views once for each inflated item_view_snap layout, and
 * onBindViewHolder fills them for the row's position. Tapping a card opens InfoActivity with the
 * manga's id and title as extras. changeItem replaces the whole list and redraws every row.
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
import com.dalrovo.tamvanindomanga.holder.BaseManga
import com.dalrovo.tamvanindomanga.utils.BitmapTrans

class MultiSnapMainAdapter(var listManga: List<BaseManga>, var context: Context) :RecyclerView.Adapter<MultiSnapMainAdapter.Holder>() {
    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.textView.text = listManga[position].title
        // The cover field is appended to a fixed host address, so it must be a path relative to
        // that host rather than a full address.
        Picasso.with(context).load("http://pecintakomik.com/${listManga[position].cover}")
                .transform(BitmapTrans())
                .placeholder(R.drawable.loading)
                .into(holder.imageView)
        holder.view.setOnClickListener{
            val intent = Intent(context,InfoActivity::class.java)
            intent.putExtra("idManga",listManga[position].id)
            intent.putExtra("title",listManga[position].title)
            context.startActivity(intent)
        }
    }

    //FUNGSI UNTUK MERUBAH ITEM LIST PADA RECYLE VIEW
    fun changeItem(listManga:List<BaseManga>){
        this.listManga = listManga
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return listManga.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): Holder {

        val view  = LayoutInflater.from(parent!!.context).inflate(R.layout.item_view_snap,parent,false)
        return Holder(view)
    }

    class Holder(var view: View):RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById(R.id.ivs_image_cover)
        var textView: TextView = view.findViewById(R.id.ivs_text_title)
    }

}
