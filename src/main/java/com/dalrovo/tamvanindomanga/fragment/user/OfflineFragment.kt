/*
 * Browses offline manga on two levels within one RecyclerView. First it shows the stored manga
 * list. When the adapter calls changeStatus with 1 and a path, it shows that manga's chapters
 * instead. A String event on the Otto bus, received only between onResume and onPause, swaps the
 * manga list back in. The level is kept both in status and in the shared MainActivity.status.
 */
package com.dalrovo.tamvanindomanga.fragment.user

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.squareup.otto.Subscribe
import com.dalrovo.tamvanindomanga.MainActivity
import com.dalrovo.tamvanindomanga.R
import com.dalrovo.tamvanindomanga.adapter.RecOfflineAdapter
import com.dalrovo.tamvanindomanga.utils.BusStation
import com.dalrovo.tamvanindomanga.utils.InputOutput

class OfflineFragment : Fragment() {

    // 0 while the manga list is shown, 1 while the chapters of one manga are shown
    private var status = 0

    private lateinit var recyMain: RecyclerView

    companion object {
        fun newInstance(context: Context?): OfflineFragment = OfflineFragment()
    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater!!.inflate(R.layout.fragment_offline, container, false)

        recyMain = rootView.findViewById(R.id.fo_rv_main)
        val inputOutput = InputOutput()
        recyMain.layoutManager = LinearLayoutManager(context)
        // The adapter gets changeStatus as its callback, and the level 0, which matches the
        // initial status.
        recyMain.adapter = RecOfflineAdapter(this::changeStatus, inputOutput.listOfflineManga, 0, context!!)

        return rootView
    }

    /**
     * Only level 1 rebuilds the list. Any other value just records the level. For example,
     * changeStatus(0, p) sets status to 0 but leaves the chapters on screen.
     */
    private fun changeStatus(status: Int, path: String) {
        this.status = status
        if (status == 1) {
            MainActivity.status = 1
            recyMain.adapter = RecOfflineAdapter(this::changeStatus, InputOutput().getListOfflineChapter(path), 1, context!!)
            recyMain.adapter.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        BusStation.bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        BusStation.bus.unregister(this)
    }

    // Goes back from the chapter list to the manga list
    @Subscribe
    fun sendMessage(s: String) {
        // Any String posted on the bus lands here. At level 0 it has no effect, so repeated back
        // events do nothing.
        if (status == 1) {
            val inputOutput = InputOutput()
            // The swap is queued on the main thread. It may run after status has already been
            // reset to 0 below.
            Handler(Looper.getMainLooper()).post {
                recyMain.adapter = RecOfflineAdapter(this::changeStatus, inputOutput.listOfflineManga, 0, context!!)
                recyMain.adapter.notifyDataSetChanged()
            }
            status = 0
            MainActivity.status = 0
        }
    }

}
