/*
 * Stand-in for the Crashlytics kit of the crash-reporting service: a kit handed to Fabric.with,
 * reporting nothing.
 */
package com.crashlytics.android

class Crashlytics
