/*
 * Supplies the three pages of the main menu pager. Index 0 is the home fragment, 1 the browser
 * fragment and 2 the user fragment, each built by its newInstance with the stored context.
 * getCount fixes the count at 3, so the pager asks getItem and getPageTitle only for indices 0 to
 * 2, and the "-" title is reached only by other indices.
 */
package com.dalrovo.tamvanindomanga.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.dalrovo.tamvanindomanga.fragment.BrowserFragment
import com.dalrovo.tamvanindomanga.fragment.MainMenuFragment
import com.dalrovo.tamvanindomanga.fragment.UserFragment

//KELAS INI UNTUK PER-ADAPTERAN SET PAGE PADA ACTIVITY MENU UTAMA
class PageMainAdapter(fragmentManager: FragmentManager, private val context: Context) :FragmentPagerAdapter(fragmentManager){
    override fun getItem(position: Int): Fragment {
        when(position){
            //FRAGMENT MENU UTAMA
            0-> return MainMenuFragment.newInstance(context)
            //FRAGMENT BROWSER MANGA
            1-> return BrowserFragment.newInstance(context)
            //FRAGMENT USER INFO
            2->{
                return UserFragment.newInstance(context)
            }
            else -> TODO("not implemented")
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        when(position){
            0->return "Home"
            1->return "Browse"
            2->return "User"
            else -> return "-"
        }
    }

    override fun getCount(): Int {
        return 3
    }
}
