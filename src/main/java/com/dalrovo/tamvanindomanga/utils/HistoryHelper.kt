package com.dalrovo.tamvanindomanga.utils

import android.content.Context
import com.dalrovo.tamvanindomanga.holder.History

/**
 * Class HistoryHelper berfungsi menolong sebagai help berhubungan dengan file history yang menyimpan/mencatat
 * manga apa saja yang sudah terpilih, di class ini dipakai fungsi ==> [saveHistory] untuk tambah data array history
 * dan [deleteHistory] untuk hapus history dari data array.
 */
class HistoryHelper constructor(context: Context) {

    var dataHistory = arrayListOf<History>()
    private var isSusses = false

    init {
        val inputOutput = InputOutput()
        val io = inputOutput.readHistory()
        // Each stored line must hold idManga, title and linkCover joined by "<mi>". A line with
        // fewer than three parts throws IndexOutOfBoundsException and aborts construction.
        if (io != null) {
            io.forEach { it ->
                val subStr = it.split("<mi>")
                dataHistory.add(History(subStr[0], subStr[1], subStr[2]))
            }
            isSusses = true
        } else {
            isSusses = false
            // On a failed read, history works in memory only and saves and deletes skip the file.
            SimpleDialog(context).createAndShowDialog("Tidak dapat membuat file History, Silahkan periksa perizinan Penyimpanan!")
        }
    }

    //merubah object history menjadi list string, berfungsi untuk menyimpan ulang data tersebut kedalam file.
    private fun getStringList(): List<String> {
        val stringRes = mutableListOf<String>()
        dataHistory.forEach {
            // A title or link containing "<mi>" would split into extra fields on the next read.
            // Only the first three fields are used.
            stringRes.add(it.idManga + "<mi>" + it.title + "<mi>" + it.linkCover)
        }
        return stringRes
    }

    //menambahkan history hanya jika idManga belum ada, agar tidak ada item ganda
    private fun addThisItem(history: History): Boolean {
        // Matching is by idManga only. An existing entry keeps its old title and cover.
        dataHistory.forEach {
            if (it.idManga == history.idManga) {
                return true
            }
        }
        dataHistory.add(history)
        // Returns true whether or not the item was added.
        return true
    }

    private fun deleteThisItem(history: History) {
        val newHistory = arrayListOf<History>()
        // Removes every entry with that idManga, and does nothing if there is none.
        dataHistory.forEach {
            if (it.idManga != history.idManga) {
                newHistory.add(it)
            }
        }
        dataHistory = newHistory
    }

    private fun checkThisItem(history: History): Boolean {
        dataHistory.forEach {
            if (it.idManga == history.idManga) return true
        }
        return false
    }

    fun checkHistory(history: History): Boolean {
        return checkThisItem(history)
    }

    /**
     * saveHistory digunakan untuk mencatat riwayat kunjungan manga.
     */
    fun saveHistory(history: History) {
        addThisItem(history)
        if (isSusses) {
            val inputOutput = InputOutput()
            inputOutput.writeHistory(getStringList())
        }
    }

    /**
     * hapus item history lalu simpan ulang ke file.
     */
    fun deleteHistory(history: History) {
        deleteThisItem(history)
        if (isSusses) {
            val inputOutput = InputOutput()
            inputOutput.writeHistory(getStringList())
        }
    }

    fun clearAllHistory() {
        // Only memory is cleared. The file keeps the old entries until the next save or delete
        // rewrites it.
        dataHistory.clear()
    }

}
