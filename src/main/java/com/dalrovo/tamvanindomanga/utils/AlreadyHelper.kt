package com.dalrovo.tamvanindomanga.utils

import android.content.Context

/**
 * Class AlreadyHelper berfungsi menolong sebagai help berhubungan dengan file already yang menyimpan/mencatat
 * chapter apa saja yang sudah terbaca, di class ini dipakai fungsi ==> [addThisChapter] untuk tambah baca dan
 * [checkChapterAlready] untuk check apakah sudah baca atau belum.
 */
class AlreadyHelper constructor(context: Context) {

    /**
     * If the file could not be read, this list lives in memory only and is lost when the helper is
     * discarded.
     */
    private var dataChapter: List<String>
    private var isSusses = false

    init {
        val inputOutput = InputOutput()
        val dataChapterTemp = inputOutput.readAlready()

        // A failed read shows a dialog from the constructor, so the context must be able to show
        // dialogs.
        dataChapter =
                if (dataChapterTemp != null) {
                    isSusses = true
                    dataChapterTemp
                } else {
                    isSusses = false
                    SimpleDialog(context).createAndShowDialog("Tidak dapat membuat file Already, Silahkan periksa perizinan Penyimpanan!")
                    mutableListOf()
                }
    }

    /**
     * addThisChapter digunakan untuk membuat catat bahwa alamat yang diinput ini sudah di baca
     */
    fun addThisChapter(idChapter: String) {
        // A fresh list is built instead of adding in place, because the list read from the file is
        // not known to be mutable.
        val dataNew = mutableListOf<String>()
        dataChapter.forEach { it -> dataNew.add(it) }
        // Adding an id that is already present stores it again. Nothing removes duplicates.
        dataNew.add(idChapter)
        dataChapter = dataNew

        // The whole list is rewritten on every add, but only when the initial read succeeded.
        if (isSusses) {
            val inputOutput = InputOutput()
            inputOutput.writeAlready(dataNew)
        }
    }

    fun checkChapterAlready(idChapter: String): Boolean {
        dataChapter.forEach { it ->
            if (it == idChapter) return true
        }
        return false
    }

}
