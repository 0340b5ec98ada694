/*
 * Holds one banner and derives its click URL on demand.
 */
package com.dalrovo.tamvanindomanga.holder

import android.os.Build

class Banner(var id: String, var image: String, var link: String) {

    /**
     * The URL is rebuilt on each read from the SDK level, a fixed label and the raw link, joined
     * by slashes.
     */
    val linkClick: String
        get() = "http://app-host.example/banner/click/" + Build.VERSION.SDK_INT + "/" +
                "1.9Lite" + "/" + link
}
