/*
 * Holds one app-wide Otto Bus that enforces main-thread access.
 */
package com.dalrovo.tamvanindomanga.utils

import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer

class BusStation{
    companion object{
        @JvmStatic
        var bus: Bus = Bus(ThreadEnforcer.MAIN)
    }
}
