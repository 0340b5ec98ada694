/*
 * Shows the downloaded-chapter list from InputOutput in a vertical RecyclerView and updates it
 * from DownloadChapter events on the Otto bus. The fragment is registered on the bus only between
 * onResume and onPause. An event reaches the adapter only when both pagers are on the right pages.
 * The inner pager is found through the parent fragment's view, and the outer one through the
 * parent's activity.
 */
package com.dalrovo.tamvanindomanga.fragment.user

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.squareup.otto.Subscribe
import com.dalrovo.tamvanindomanga.R
import com.dalrovo.tamvanindomanga.adapter.RecDownloadAdapter
import com.dalrovo.tamvanindomanga.holder.DownloadChapter
import com.dalrovo.tamvanindomanga.utils.BusStation
import com.dalrovo.tamvanindomanga.utils.InputOutput

class DownloadFragment : Fragment() {

    /**
     * Assigned in onCreateView, which runs before onResume registers the bus, so it is set before
     * any event reaches sendMessage.
     */
    private lateinit var recyMain: RecyclerView

    companion object {
        fun newInstance(context: Context?): DownloadFragment = DownloadFragment()
    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater!!.inflate(R.layout.fragment_history, container, false)
        // Reuses the history layout and its RecyclerView id.
        recyMain = rootView.findViewById(R.id.fh_rv_history)
        recyMain.layoutManager = LinearLayoutManager(context)

        val inputOutput = InputOutput()
        // The list is read once here. Later changes arrive only through setCurrentDownloadWorking.
        recyMain.adapter = RecDownloadAdapter(inputOutput.getListDownloadChapter())

        return rootView
    }

    override fun onResume() {
        super.onResume()
        BusStation.bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        BusStation.bus.unregister(this)
    }

    @Subscribe
    fun sendMessage(data: DownloadChapter) {
        // Both lookups use !!, so this throws if the fragment has no parent fragment or the parent
        // has no view.
        val viewPagerUser = parentFragment!!.view!!.findViewById<ViewPager>(R.id.fu_vp_main)
        val viewPagerMain = parentFragment!!.activity.findViewById<ViewPager>(R.id.ac_container_tablayout)

        // Only refresh while the download page is the one on screen
        if (viewPagerUser.currentItem == 1) {
            // Index 2 of the outer pager and index 1 of the inner one. For example, with the inner
            // pager on page 0 the event is dropped and the list keeps its old state.
            if (viewPagerMain.currentItem == 2) {
                (recyMain.adapter as RecDownloadAdapter).setCurrentDownloadWorking(data)
                Log.d("ADAPTERMANGA", "REFRESH")
            }
        }
    }

}
