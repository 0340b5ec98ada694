/*
 * Lists reading history. When the view is created it builds a HistoryHelper from the fragment's
 * context, takes its dataHistory and hands it, with the context, to a RecHistoryAdapter in a
 * vertical list. The data is read once per view creation.
 */
package com.dalrovo.tamvanindomanga.fragment.user

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalrovo.tamvanindomanga.R
import com.dalrovo.tamvanindomanga.adapter.RecHistoryAdapter
import com.dalrovo.tamvanindomanga.utils.HistoryHelper

class HistoryFragment : Fragment() {

    companion object {
        fun newInstance(context: Context?): HistoryFragment = HistoryFragment()
    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater!!.inflate(R.layout.fragment_history, container, false)
        // context!! throws if the fragment is not attached to a host.
        val coreHistory = HistoryHelper(context!!)
        val recyMain = rootView.findViewById<RecyclerView>(R.id.fh_rv_history)
        recyMain.layoutManager = LinearLayoutManager(context)
        recyMain.adapter = RecHistoryAdapter(coreHistory.dataHistory, context!!)

        return rootView
    }

}
