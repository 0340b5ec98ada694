package com.dalrovo.tamvanindomanga.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.chrisbanes.photoview.PhotoView
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.dalrovo.tamvanindomanga.R

import java.io.File

class RecImageAdapter(private var context: Context, private var lImage: List<String>): RecyclerView.Adapter<RecImageAdapter.Holder>() {
    class Holder(var view: View): RecyclerView.ViewHolder(view){
        var imageView: PhotoView = view.findViewById(R.id.ivri_iv_main)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        if (lImage[position].contains("http://")){
            Picasso
                .with(context)
                .load(lImage[position])
                .placeholder(R.drawable.loading)
                .into(holder.imageView)
        }else{
            // OFFLINE keeps Picasso from going to the network, so a missing file fails instead of
            // being fetched.
            Picasso
                .with(context)
                .load(File(lImage[position]))
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(holder.imageView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): Holder {
        val view =
            LayoutInflater.from(parent!!.context).inflate(R.layout.item_view_recycle_image, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return lImage.size
    }
}
