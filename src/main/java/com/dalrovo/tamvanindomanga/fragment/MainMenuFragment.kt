/*
 * Builds the main menu screen: a clickable banner image, an ad, and seven horizontal snapping
 * lists of manga, six by genre plus one of updates. onCreate starts one BannerTask and seven
 * MainMenuTask loaders, each given a callback. onCreateView inflates and looks up the views those
 * callbacks fill. Results come back through setBanner and setAdapter, which keep the data in
 * fields and bind it to whatever views exist at that moment. The isReady flags mark which lists
 * have arrived, so onStart can rebind stored data to freshly created views without fetching again.
 * The "more" labels move the activity's ViewPager forward one page and publish the chosen genre
 * through BrowserFragment.genreListener.
 */
package com.dalrovo.tamvanindomanga.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.squareup.picasso.Picasso
import com.takusemba.multisnaprecyclerview.MultiSnapRecyclerView
import com.dalrovo.tamvanindomanga.R
import com.dalrovo.tamvanindomanga.adapter.MultiSnapMainAdapter
import com.dalrovo.tamvanindomanga.holder.Banner
import com.dalrovo.tamvanindomanga.holder.Manga
import com.dalrovo.tamvanindomanga.task.BannerTask
import com.dalrovo.tamvanindomanga.task.MainMenuTask

class MainMenuFragment : Fragment() {

    companion object {
        /**
         * Creates a fresh fragment on each call, with no arguments bundle attached.
         */
        fun newInstance(context: Context?): MainMenuFragment = MainMenuFragment()
    }

    /**
     * One snapping list per section; setAdapter and onStart give each its adapter once the
     * matching data exists.
     */
    private var snapAdventure: MultiSnapRecyclerView? = null
    private var snapRomance: MultiSnapRecyclerView? = null
    private var snapHarem: MultiSnapRecyclerView? = null
    private var snapFantasy: MultiSnapRecyclerView? = null
    private var snapShoujo: MultiSnapRecyclerView? = null
    private var snapHorror: MultiSnapRecyclerView? = null
    private var snapUpdate: MultiSnapRecyclerView? = null
    private var bannerView: ImageView? = null
    /**
     * Latest banner delivered by the banner task, or null until it reports; the click handler and
     * onStart both read it.
     */
    private var dataBanner: Banner? = null
    /**
     * setBanner is the only code here that sets this card to VISIBLE.
     */
    private var bannerCardView: CardView? = null
    /**
     * Assigned and executed in onCreate, so these are initialized before any other method of this
     * class reads them.
     */
    private lateinit var coreBanner: BannerTask
    private lateinit var coreAdventureTask: MainMenuTask
    private lateinit var coreRomanceTask: MainMenuTask
    private lateinit var coreHaremTask: MainMenuTask
    private lateinit var coreFantasyTask: MainMenuTask
    private lateinit var coreShoujoTask: MainMenuTask
    private lateinit var coreHorrorTask: MainMenuTask
    private lateinit var coreUpdateTask: MainMenuTask
    /**
     * Latest result for each section, kept so onStart can build a new adapter without starting
     * another task.
     */
    private var listAdventure: List<Manga>? = null
    private var listRomance: List<Manga>? = null
    private var listHarem: List<Manga>? = null
    private var listFantasy: List<Manga>? = null
    private var listShoujo: List<Manga>? = null
    private var listHorror: List<Manga>? = null
    private var listUpdate: List<Manga>? = null
    /**
     * Holds the context received in onAttach.
     */
    private var altContext: Context? = null
    /**
     * Each flag is set true only by setAdapter, right after the matching list field is assigned,
     * so a true flag means that list is non-null.
     */
    private var isReadyAdventure: Boolean = false
    private var isReadyRomance: Boolean = false
    private var isReadyHarem: Boolean = false
    private var isReadyFantasy: Boolean = false
    private var isReadyShoujo: Boolean = false
    private var isReadyHorror: Boolean = false
    private var isReadyUpdate: Boolean = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        val rootView: View = inflater.inflate(R.layout.fragment_mainmenu, container, false)

        snapAdventure = rootView.findViewById(R.id.fm_snap_adventure)
        snapRomance = rootView.findViewById(R.id.fm_snap_romance)
        snapHarem = rootView.findViewById(R.id.fm_snap_harem)
        snapFantasy = rootView.findViewById(R.id.fm_snap_fantasy)
        snapShoujo = rootView.findViewById(R.id.fm_snap_shoujo)
        snapHorror = rootView.findViewById(R.id.fm_snap_horror)
        snapUpdate = rootView.findViewById(R.id.fm_snap_update)

        bannerCardView = rootView.findViewById(R.id.fm_cv_banner)
        bannerView = rootView.findViewById(R.id.fm_iv_banner)

        // The handler reads dataBanner at click time, so a click before any banner has arrived
        // does nothing and later clicks use the newest banner.
        bannerView?.setOnClickListener {

            dataBanner?.let {
                // ACTION_VIEW lets the system pick an app for the banner's link; for an http link
                // that is normally a browser.
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(dataBanner?.linkClick))
                startActivity(browserIntent)
            }
        }

        // Each RecyclerView needs its own LayoutManager instance, because one cannot be attached
        // to two views; all are horizontal and not reversed.
        val linearLayoutManagerAdventure = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val linearLayoutManagerRomance = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val linearLayoutManagerHarem = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val linearLayoutManagerFantasy = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val linearLayoutManagerShoujo = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val linearLayoutManagerHorror = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val linearLayoutManagerUpdate = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        snapAdventure?.setLayoutManager(linearLayoutManagerAdventure)
        snapRomance?.setLayoutManager(linearLayoutManagerRomance)
        snapHarem?.setLayoutManager(linearLayoutManagerHarem)
        snapFantasy?.setLayoutManager(linearLayoutManagerFantasy)
        snapShoujo?.setLayoutManager(linearLayoutManagerShoujo)
        snapHorror?.setLayoutManager(linearLayoutManagerHorror)
        snapUpdate?.setLayoutManager(linearLayoutManagerUpdate)

        // A default ad request is sent every time the view is created.
        val adView = rootView.findViewById<AdView>(R.id.adView_first)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        // Each "more" label does the same two things: advance the activity's ViewPager by one page
        // (page 0 becomes 1) and write its genre key into BrowserFragment.genreListener.string, a
        // member reached through the class rather than an instance.
        val moreHarem = rootView.findViewById<TextView>(R.id.fm_tv_harem)
        moreHarem.setOnClickListener {
            val viewPager = activity!!.findViewById<ViewPager>(R.id.ac_container_tablayout)
            viewPager.currentItem = viewPager.currentItem + 1
            BrowserFragment.genreListener.string = "harem"
        }

        val moreAdventure = rootView.findViewById<TextView>(R.id.fm_tv_adventure)
        moreAdventure.setOnClickListener {
            val viewPager = activity!!.findViewById<ViewPager>(R.id.ac_container_tablayout)
            viewPager.currentItem = viewPager.currentItem + 1
            BrowserFragment.genreListener.string = "adventure"
        }

        val moreRomance = rootView.findViewById<TextView>(R.id.fm_tv_romance)
        moreRomance.setOnClickListener {
            val viewPager = activity!!.findViewById<ViewPager>(R.id.ac_container_tablayout)
            viewPager.currentItem = viewPager.currentItem + 1
            BrowserFragment.genreListener.string = "romance"
        }

        val moreFantasy = rootView.findViewById<TextView>(R.id.fm_tv_fantasy)
        moreFantasy.setOnClickListener {
            val viewPager = activity!!.findViewById<ViewPager>(R.id.ac_container_tablayout)
            viewPager.currentItem = viewPager.currentItem + 1
            BrowserFragment.genreListener.string = "fantasy"
        }

        val moreShoujo = rootView.findViewById<TextView>(R.id.fm_tv_shoujo)
        moreShoujo.setOnClickListener {
            val viewPager = activity!!.findViewById<ViewPager>(R.id.ac_container_tablayout)
            viewPager.currentItem = viewPager.currentItem + 1
            BrowserFragment.genreListener.string = "shoujo"
        }

        val moreHorror = rootView.findViewById<TextView>(R.id.fm_tv_horror)
        moreHorror.setOnClickListener {
            val viewPager = activity!!.findViewById<ViewPager>(R.id.ac_container_tablayout)
            viewPager.currentItem = viewPager.currentItem + 1
            BrowserFragment.genreListener.string = "horror"
        }

        return rootView
    }

    /**
     * A null banner is ignored and leaves the previous one in place. The banner is stored even
     * when the view or context is missing, so onStart can display it later.
     */
    private fun setBanner(banner: Banner?) {
        banner?.let {
            dataBanner = it
            if (bannerView != null) {
                // The image is loaded only while the fragment has a context, and the card is made
                // visible before Picasso starts the load.
                context?.let {
                    bannerCardView?.visibility = View.VISIBLE
                    Picasso.with(context).load(banner.image).into(bannerView)
                }
            }
        }
    }

    /**
     * onCreate runs once per fragment instance while onCreateView can run several times, so the
     * tasks start here once and their results outlive any single view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback hands the task's result to setBanner, which copes with a null value and
        // with views that do not exist yet.
        coreBanner = BannerTask { setBanner(it) }
        coreBanner.execute()

        // Each loader gets an endpoint and a genre key; the callback passes both the list and the
        // key to setAdapter, so the key must match one of its when branches or the result is
        // dropped.
        coreUpdateTask = MainMenuTask("http://manga-server.example/api/update", "update") { list, genre ->
            setAdapter(list, genre)
        }
        coreUpdateTask.execute()

        coreAdventureTask = MainMenuTask("http://manga-server.example/api/manga/random/adventure", "adventure") { list, genre ->
            setAdapter(list, genre)
        }
        coreAdventureTask.execute()

        coreRomanceTask = MainMenuTask("http://manga-server.example/api/manga/random/romance", "romance") { list, genre ->
            setAdapter(list, genre)
        }
        coreRomanceTask.execute()

        coreHaremTask = MainMenuTask("http://manga-server.example/api/manga/random/harem", "harem") { list, genre ->
            setAdapter(list, genre)
        }
        coreHaremTask.execute()

        coreFantasyTask = MainMenuTask("http://manga-server.example/api/manga/random/fantasy", "fantasy") { list, genre ->
            setAdapter(list, genre)
        }
        coreFantasyTask.execute()

        coreShoujoTask = MainMenuTask("http://manga-server.example/api/manga/random/shoujo", "shoujo") { list, genre ->
            setAdapter(list, genre)
        }
        coreShoujoTask.execute()

        coreHorrorTask = MainMenuTask("http://manga-server.example/api/manga/random/horror", "horror") { list, genre ->
            setAdapter(list, genre)
        }
        coreHorrorTask.execute()

    }

    /**
     * Chooses the section by genre key. Every branch stores the list, builds an adapter only when
     * a context is present, sets it on the matching view, notifies, and marks the section ready.
     * For example, a "romance" result of 10 items goes into listRomance, snapRomance gets an
     * adapter over those 10, and isReadyRomance becomes true. An unknown key matches no branch and
     * changes nothing.
     */
    private fun setAdapter(listManga: List<Manga>, genre: String) {
        when (genre) {
            "horror" -> {
                // Starts true so that when no adapter was built (no context) the notify below
                // still runs on whatever adapter the view already has; if there is none, the safe
                // call does nothing.
                var isAdapter = true
                listHorror = listManga
                var adapterHorror: MultiSnapMainAdapter? = null
                context?.let { it -> adapterHorror = MultiSnapMainAdapter(listManga, it) }
                if (adapterHorror != null) {
                    // If the assignment throws either caught exception, isAdapter becomes false
                    // and the notify below is skipped.
                    try {
                        snapHorror?.adapter = adapterHorror
                    } catch (e: UninitializedPropertyAccessException) {
                        isAdapter = false
                    } catch (e: NullPointerException) {
                        isAdapter = false
                    }
                }
                if (isAdapter) {
                    snapHorror?.adapter?.notifyDataSetChanged()
                }
                // Set even when nothing was shown because the context was null, so onStart can
                // bind the stored list later.
                isReadyHorror = true
            }
            "fantasy" -> {
                // Same steps as the horror branch, applied to the fantasy fields.
                var isAdapter = true
                listFantasy = listManga
                var adapterFantasy: MultiSnapMainAdapter? = null
                context?.let { it -> adapterFantasy = MultiSnapMainAdapter(listManga, it) }
                if (adapterFantasy != null) {
                    try {
                        snapFantasy?.adapter = adapterFantasy
                    } catch (e: UninitializedPropertyAccessException) {
                        isAdapter = false
                    } catch (e: NullPointerException) {
                        isAdapter = false
                    }
                }
                if (isAdapter) {
                    snapFantasy?.adapter?.notifyDataSetChanged()
                }
                isReadyFantasy = true
            }
            "shoujo" -> {
                // Same steps as the horror branch, applied to the shoujo fields.
                var isAdapter = true
                listShoujo = listManga
                var adapterShoujo: MultiSnapMainAdapter? = null
                context?.let { it -> adapterShoujo = MultiSnapMainAdapter(listManga, it) }
                if (adapterShoujo != null) {
                    try {
                        snapShoujo?.adapter = adapterShoujo
                    } catch (e: UninitializedPropertyAccessException) {
                        isAdapter = false
                    } catch (e: NullPointerException) {
                        isAdapter = false
                    }
                }
                if (isAdapter) {
                    snapShoujo?.adapter?.notifyDataSetChanged()
                }
                isReadyShoujo = true
            }
            "update" -> {
                // Same steps as the horror branch, applied to the update list, which fills
                // snapUpdate.
                var isAdapter = true
                listUpdate = listManga
                var adapterUpdate: MultiSnapMainAdapter? = null
                context?.let { it -> adapterUpdate = MultiSnapMainAdapter(listManga, it) }
                if (adapterUpdate != null) {
                    try {
                        snapUpdate?.adapter = adapterUpdate
                    } catch (e: UninitializedPropertyAccessException) {
                        isAdapter = false
                    } catch (e: NullPointerException) {
                        isAdapter = false
                    }
                }
                if (isAdapter) {
                    snapUpdate?.adapter?.notifyDataSetChanged()
                }
                isReadyUpdate = true
            }
            "adventure" -> {
                // Same steps as the horror branch, applied to the adventure fields.
                var isAdapter = true
                listAdventure = listManga
                var adapterAdventure: MultiSnapMainAdapter? = null
                context?.let { it -> adapterAdventure = MultiSnapMainAdapter(listManga, it) }
                if (adapterAdventure != null) {
                    try {
                        snapAdventure?.adapter = adapterAdventure
                    } catch (e: UninitializedPropertyAccessException) {
                        isAdapter = false
                    } catch (e: NullPointerException) {
                        isAdapter = false
                    }
                }
                if (isAdapter) {
                    snapAdventure?.adapter?.notifyDataSetChanged()
                }
                isReadyAdventure = true
            }
            "harem" -> {
                // Same steps as the horror branch, applied to the harem fields.
                var isAdapter = true
                listHarem = listManga
                var adapterHarem: MultiSnapMainAdapter? = null
                context?.let { it -> adapterHarem = MultiSnapMainAdapter(listManga, it) }
                if (adapterHarem != null) {
                    try {
                        snapHarem?.adapter = adapterHarem
                    } catch (e: UninitializedPropertyAccessException) {
                        isAdapter = false
                    } catch (e: NullPointerException) {
                        isAdapter = false
                    }
                }
                if (isAdapter) {
                    snapHarem?.adapter?.notifyDataSetChanged()
                }
                isReadyHarem = true
            }
            "romance" -> {
                // Same steps as the horror branch, applied to the romance fields.
                var isAdapter = true
                listRomance = listManga
                var adapterRomance: MultiSnapMainAdapter? = null
                context?.let { it -> adapterRomance = MultiSnapMainAdapter(listManga, it) }
                if (adapterRomance != null) {
                    try {
                        snapRomance?.adapter = adapterRomance
                    } catch (e: UninitializedPropertyAccessException) {
                        isAdapter = false
                    } catch (e: NullPointerException) {
                        isAdapter = false
                    }
                }
                if (isAdapter) {
                    snapRomance?.adapter?.notifyDataSetChanged()
                }
                isReadyRomance = true
            }
        }

    }

    /**
     * Runs each time the fragment becomes visible, after any new view has been created, so stored
     * results reach the current views.
     */
    override fun onStart() {
        super.onStart()
        // Rebind lists that finished loading so recreated views show them again
        if (isReadyUpdate) {
            // The non-null assertion relies on the flag rule: isReadyUpdate is only set after
            // listUpdate has been assigned.
            snapUpdate?.adapter = MultiSnapMainAdapter(listUpdate!!, context)
            snapUpdate?.adapter?.notifyDataSetChanged()
        }

        if (isReadyAdventure) {
            snapAdventure?.adapter = MultiSnapMainAdapter(listAdventure!!, context)
            snapAdventure?.adapter?.notifyDataSetChanged()
        }

        if (isReadyRomance) {
            snapRomance?.adapter = MultiSnapMainAdapter(listRomance!!, context)
            snapRomance?.adapter?.notifyDataSetChanged()
        }

        if (isReadyHarem) {
            snapHarem?.adapter = MultiSnapMainAdapter(listHarem!!, context)
            snapHarem?.adapter?.notifyDataSetChanged()
        }

        if (isReadyFantasy) {
            snapFantasy?.adapter = MultiSnapMainAdapter(listFantasy!!, context)
            snapFantasy?.adapter?.notifyDataSetChanged()
        }

        if (isReadyShoujo) {
            snapShoujo?.adapter = MultiSnapMainAdapter(listShoujo!!, context)
            snapShoujo?.adapter?.notifyDataSetChanged()
        }

        if (isReadyHorror) {
            snapHorror?.adapter = MultiSnapMainAdapter(listHorror!!, context)
            snapHorror?.adapter?.notifyDataSetChanged()
        }

        // Reapplying the stored banner loads the image into the current bannerView and makes its
        // card visible again.
        if (dataBanner != null) {
            setBanner(dataBanner)
        }
    }

    /**
     * Called before onCreate, so altContext is set by the time the tasks are started.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        altContext = context
    }

}
