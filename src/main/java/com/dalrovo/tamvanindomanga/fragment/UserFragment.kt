/*
 * Hosts a tab bar linked to a view pager whose pages come from PageUserAdapter. onCreateView
 * inflates the layout, creates the adapter, attaches it to the pager and then links the TabLayout,
 * so the tabs follow the pager's pages.
 */
package com.dalrovo.tamvanindomanga.fragment

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalrovo.tamvanindomanga.R
import com.dalrovo.tamvanindomanga.adapter.PageUserAdapter

class UserFragment : Fragment() {

    private lateinit var mSectionPagerAdapter: PageUserAdapter
    private lateinit var mViewPager: ViewPager
    companion object {
        fun newInstance(context : Context?) : UserFragment{
            return UserFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView : View = inflater!!.inflate(R.layout.fragment_user, container, false)
        val tabLayout : TabLayout = rootView.findViewById(R.id.fu_tl_main)
        mViewPager = rootView.findViewById(R.id.fu_vp_main)
        // childFragmentManager nests the page fragments under this fragment. context!! requires
        // the fragment to be attached when its view is created.
        mSectionPagerAdapter = PageUserAdapter(childFragmentManager, context!!)
        mViewPager.adapter = mSectionPagerAdapter
        // The adapter is already set at this point, so the tabs are built from its pages right
        // away.
        tabLayout.setupWithViewPager(mViewPager)
        return rootView
    }
}
