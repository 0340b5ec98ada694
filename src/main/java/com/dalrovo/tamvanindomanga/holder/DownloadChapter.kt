/*
 * Tracks one chapter download: its image list, a status and a current counter.
 */
package com.dalrovo.tamvanindomanga.holder

/**
 * Status defaults to DISABLE when it is not passed.
 */
class DownloadChapter(var title: String, var titleChapter: String, var listImage: List<String>, var status: Status = Status.DISABLE, var current: Int) {
    enum class Status {
        WAITING, DOWNLOADING, DONE, DISABLE
    }
}
