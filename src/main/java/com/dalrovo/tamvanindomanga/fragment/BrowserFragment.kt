/*
 * Shows a four-column grid of manga that a background task loads once per fragment instance, with
 * a search box that filters it. The task started in onCreate hands its list to setAdapter, which
 * keeps the full list, builds the adapter and sets isAlready. Until then, typing in the search box
 * does nothing. Each text change then builds a new list of items whose genres or title contain the
 * lowercased text and passes it to the adapter's changeItem. A floating button shows or hides the
 * search box, and the shared genreListener can fill the box from outside and toggle it.
 */
package com.dalrovo.tamvanindomanga.fragment

import android.content.Context
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.dalrovo.tamvanindomanga.R
import com.dalrovo.tamvanindomanga.adapter.MultiSnapMainAdapter
import com.dalrovo.tamvanindomanga.holder.MiniManga
import com.dalrovo.tamvanindomanga.task.BrowserMangaTask
import com.dalrovo.tamvanindomanga.utils.GenreVarListener

import java.util.ArrayList
import java.util.Locale

class BrowserFragment : Fragment(){

    /**
     * Set by setAdapter once the list has arrived; it guards the search filter and onStart, which
     * read lateinit fields that only exist from then on.
     */
    private var isAlready : Boolean = false
    /**
     * Kept from onAttach so that setAdapter can still build the adapter if context returns null
     * when the task delivers its list.
     */
    private var altContext : Context? = null
    private lateinit var recycleView : RecyclerView
    private lateinit var adapterBrowserManga : MultiSnapMainAdapter
    private lateinit var coreBrowserMangaTask : BrowserMangaTask
    /**
     * This is the full list from the task, and every filter pass starts from it, so both narrowing
     * and widening the query work.
     */
    private lateinit var originalListMiniManga : List<MiniManga>
    private lateinit var filterListMiniManga : List<MiniManga>
    companion object {
        fun newInstance(context : Context?) : BrowserFragment {
            return BrowserFragment()
        }

        var genreListener : GenreVarListener = GenreVarListener()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView : View = inflater!!.inflate(R.layout.fragment_browser, container, false)
        val etSearch : EditText =  rootView.findViewById(R.id.fb_et_search)
        afterTextChanged(etSearch){
            if(isAlready){
                val listMiniManga = ArrayList<MiniManga>()
                // The comparison is case-insensitive, with Locale.US on both sides. The query
                // "act" matches the title "Action", and an empty query matches every item, which
                // restores the full list.
                run { it.toLowerCase(Locale.US).apply {
                    originalListMiniManga.forEach {
                        if(!(it.genres.toLowerCase(Locale.US).contains(this) || it.title.toLowerCase(Locale.US).contains(this))){
                            // return@forEach skips only this item and acts like continue, so
                            // non-matching items are left out.
                            return@forEach
                        }
                        listMiniManga.add(it)
                    }
                }
                }
                filterListMiniManga = listMiniManga
                (recycleView.adapter as MultiSnapMainAdapter).changeItem(filterListMiniManga)
            }
        }
        recycleView = rootView.findViewById(R.id.fb_rv_browse)
        recycleView.layoutManager = GridLayoutManager(context, 4)
        val floatButton : FloatingActionButton = rootView.findViewById(R.id.fab)
        floatButton.setOnClickListener {
            if(etSearch.visibility == View.GONE){
                etSearch.visibility = View.VISIBLE
            }else{
                etSearch.visibility = View.GONE
            }
        }
        // The listener is held in the companion object, so each new view replaces the one set by
        // the previous view, and onDestroyView clears it.
        genreListener.setListener(object : GenreVarListener.ChangeListener{
            override fun onChange() {
                // Setting the text fires the text watcher above, so the genre string is filtered
                // like typed input; performClick then runs the button's show/hide toggle.
                etSearch.setText(genreListener.string)
                floatButton.performClick()
            }
        })
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        genreListener.setListener(null)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        altContext = context
    }

    /**
     * Wraps addTextChangedListener so that only afterTextChanged reaches the lambda, with the
     * whole current text as a String.
     */
    private fun afterTextChanged(editText: EditText, onChanged : (String) -> Unit) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                onChanged.invoke(editable.toString())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // ignored
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // ignored
            }
        })
    }

    private fun setAdapter(listMiniManga: List<MiniManga>) {
        // Both lists start out as the same full list, and the filter later replaces only
        // filterListMiniManga.
        originalListMiniManga = listMiniManga
        filterListMiniManga = originalListMiniManga
        if(context != null)  adapterBrowserManga = MultiSnapMainAdapter(listMiniManga, context!!)
        else if(altContext != null) adapterBrowserManga = MultiSnapMainAdapter(listMiniManga, altContext!!)
        var isAdapter = false
        // If assigning the adapter throws IllegalStateException, the refresh is skipped. isAlready
        // still becomes true, so onStart attaches the adapter later.
        try{
            recycleView.adapter = adapterBrowserManga
            isAdapter = true
        }catch (e: IllegalStateException){

        }
        if(isAdapter) {
            recycleView.adapter.notifyDataSetChanged()
        }
        isAlready = true
    }

    override fun onStart() {
        super.onStart()
        // When the view is rebuilt while this instance keeps its data, the new RecyclerView gets
        // the existing adapter here, because setAdapter is not called again.
        if(isAlready){
            recycleView.adapter = adapterBrowserManga
            recycleView.adapter.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setAdapter is the task's callback, and the task runs once per fragment instance rather
        // than once per view.
        coreBrowserMangaTask = BrowserMangaTask("http://manga-api.example/api/manga",this::setAdapter)
        coreBrowserMangaTask.execute()
    }

}
