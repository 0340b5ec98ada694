/*
 * Shows a static about page: when its view is created it inflates a layout and points that
 * layout's WebView at an HTML file bundled in the app's assets. The factory ignores its context
 * argument.
 */
package com.dalrovo.tamvanindomanga.fragment.user

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import com.dalrovo.tamvanindomanga.R

class AboutFragment : Fragment() {

    companion object {
        fun newInstance(context: Context?): AboutFragment = AboutFragment()
    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater!!.inflate(R.layout.fragment_about, container, false)
        rootView.findViewById<WebView>(R.id.fa_wb_main).loadUrl("file:///android_asset/about.html")
        return rootView
    }

}
