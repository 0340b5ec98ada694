/*
 * Stand-in for the ad service's request: built and handed to AdView.loadAd, it asks for nothing.
 */
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
