/*
 * Stand-in for the native-crash kit of the crash-reporting service: a kit handed to Fabric.with,
 * reporting nothing.
 */
package com.crashlytics.android.ndk

class CrashlyticsNdk
