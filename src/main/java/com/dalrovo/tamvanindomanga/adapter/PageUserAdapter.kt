/*
 * Supplies the four tabs of the user section pager, mapping indices 0 to 3 to the history,
 * download, offline and about fragments. Each fragment is made by its newInstance with the stored
 * context. getCount returns 4, matching the four branches in getItem and getPageTitle. Index 0 is
 * titled "Bookmark" while it shows HistoryFragment, and other indices in getPageTitle fall back to
 * the base adapter's title.
 */
package com.dalrovo.tamvanindomanga.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.dalrovo.tamvanindomanga.fragment.user.AboutFragment
import com.dalrovo.tamvanindomanga.fragment.user.DownloadFragment
import com.dalrovo.tamvanindomanga.fragment.user.HistoryFragment
import com.dalrovo.tamvanindomanga.fragment.user.OfflineFragment

class PageUserAdapter (fragmentManager: FragmentManager, private val context: Context) : FragmentPagerAdapter(fragmentManager){

    override fun getItem(position: Int): Fragment {
        when(position){
            0 -> return HistoryFragment.newInstance(context)
            1 -> return DownloadFragment.newInstance(context)
            2 -> return OfflineFragment.newInstance(context)
            3 -> return AboutFragment.newInstance(context)
            else -> TODO("not implemented")
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        when(position){
            0->return "Bookmark"
            1->return "Download"
            2->return "Offline"
            3->return "About"
            else -> return super.getPageTitle(position)
        }
    }

    override fun getCount(): Int {
        return 4
    }
}
