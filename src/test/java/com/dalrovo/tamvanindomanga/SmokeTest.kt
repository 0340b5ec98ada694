package com.dalrovo.tamvanindomanga

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun splash() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        println("EXT " + android.os.Environment.getExternalStorageDirectory())
    }
}
