/*
 * Keeps the app's local state as plain files under a MangaIndonesia folder on external storage:
 * two text lists with one entry per line (history.txt and already.txt), a Download tree of manga
 * folders that hold chapter folders of image files, and a QUEUE folder of .txt files that each
 * describe one pending chapter download. Every method rebuilds its path from
 * Environment.getExternalStorageDirectory, and the class has no fields, so calls share state only
 * through these files. Readers create a missing file or folder on first use. Queue files are
 * written by createDownloadChapterFile, read back through convertToDownloadChapter, and removed by
 * deleteDownloadChapter through getFile.
 */
package com.dalrovo.tamvanindomanga.utils

import android.os.Environment
import com.dalrovo.tamvanindomanga.holder.Chapter
import com.dalrovo.tamvanindomanga.holder.DownloadChapter
import java.io.File
import java.io.IOException

class InputOutput {

    /**
     * Returns the lines of history.txt, or creates the file and returns an empty list when it is
     * missing. Null comes back only when creation throws IOException; a read error on an existing
     * file propagates to the caller.
     */
    fun readHistory(): List<String>? {
        return if (this.checkHistoryFile()) {
            val fullPath =
                Environment.getExternalStorageDirectory().absolutePath + "/MangaIndonesia/history.txt"
            File(fullPath).bufferedReader().use { it.readLines() }
        } else {
            try {
                this.createHistoryFile()
                ArrayList()
            } catch (e: IOException) {
                null
            }
        }
    }

    /**
     * bufferedWriter truncates, so the whole file is replaced and an empty list empties it. For
     * example, ["a","b"] is written as "a\nb\n", and readHistory reads it back as ["a","b"]
     * because readLines drops the final empty line.
     */
    fun writeHistory(listString: List<String>) {
        val fullPath =
            Environment.getExternalStorageDirectory().absolutePath + "/MangaIndonesia/history.txt"
        val outString = this.createHistoryString(listString)
        File(fullPath).bufferedWriter().use { out -> out.write(outString) }
    }

    /**
     * Puts a newline after every entry, so an empty list gives "", and an entry that itself
     * contains a newline is read back as several entries.
     */
    private fun createHistoryString(listString: List<String>): String {
        var stringResult = ""
        listString.forEach {
            stringResult += "$it\n"
        }
        return stringResult
    }

    /**
     * Same contract as readHistory, applied to already.txt.
     */
    fun readAlready(): List<String>? {
        return if (this.checkAlreadyFile()) {
            val fullPath =
                Environment.getExternalStorageDirectory().absolutePath + "/MangaIndonesia/already.txt"
            File(fullPath).bufferedReader().use { it.readLines() }
        } else {
            try {
                this.createAlreadyFile()
                ArrayList()
            } catch (e: IOException) {
                null
            }
        }
    }

    fun writeAlready(listString: List<String>) {
        val fullPath =
            Environment.getExternalStorageDirectory().absolutePath + "/MangaIndonesia/already.txt"
        val outString = this.createAlreadyString(listString)
        File(fullPath).bufferedWriter().use { out -> out.write(outString) }
    }

    private fun createAlreadyString(listString: List<String>): String {
        var stringResult = ""
        listString.forEach {
            stringResult += "$it\n"
        }
        return stringResult
    }

    /**
     * mkdir creates only one level, so the parent folder is made first. The result is
     * createNewFile's, which is false when the file already exists.
     */
    private fun createAlreadyFile(): Boolean {
        val path = Environment.getExternalStorageDirectory().absolutePath + "/MangaIndonesia"
        File(path).run {
            if (!this.exists()) {
                this.mkdir()
            }
        }

        val fullPath =
            Environment.getExternalStorageDirectory().absolutePath + "/MangaIndonesia/already.txt"
        val file = File(fullPath)
        return file.createNewFile()
    }

    /**
     * mkdir makes only the last path level, so this returns false and creates nothing until the
     * MangaIndonesia folder exists.
     */
    private fun createDownloadFolder(): Boolean {
        val fullPath =
            Environment.getExternalStorageDirectory().absolutePath + "/MangaIndonesia/Download"
        val file = File(fullPath)
        return file.mkdir()
    }

    private fun createHistoryFile(): Boolean {
        val path = Environment.getExternalStorageDirectory().absolutePath + "/MangaIndonesia"
        // Called without an exists check; mkdir simply returns false when the folder is already
        // there.
        File(path).mkdir()

        val fullPath =
            Environment.getExternalStorageDirectory().absolutePath + "/MangaIndonesia/history.txt"
        val file = File(fullPath)
        return file.createNewFile()
    }

    private fun checkHistoryFile(): Boolean {
        val fullPath =
            Environment.getExternalStorageDirectory().absolutePath + "/MangaIndonesia/history.txt"
        val file = File(fullPath)
        return file.exists()
    }

    private fun checkAlreadyFile(): Boolean {
        val fullPath =
            Environment.getExternalStorageDirectory().absolutePath + "/MangaIndonesia/already.txt"
        val file = File(fullPath)
        return file.exists()
    }

    /**
     * Collects the absolute path of each manga subfolder in Download, in listFiles order without
     * sorting. When Download is missing it is created and an empty list is returned.
     */
    fun getListDownloadManga(): List<String> {
        val data = ArrayList<String>()

        val fullPath =
            Environment.getExternalStorageDirectory().absolutePath + "/MangaIndonesia/Download"
        val file = File(fullPath)
        if (file.exists()) {
            val files = file.listFiles()
            files.forEach {
                if (it.isDirectory) {
                    data.add(it.absolutePath)
                }
            }
        } else {
            this.createDownloadFolder()
        }

        return data
    }

    /**
     * mangaPath must be an existing folder, because listFiles gives null for any other path.
     */
    fun getListDownloadChapter(mangaPath: String): List<String> {
        val data = ArrayList<String>()

        val file = File(mangaPath)
        val files = file.listFiles()
        files.forEach {
            if (it.isDirectory) {
                data.add(it.absolutePath)
            }
        }

        return data
    }

    fun getListDownloadImage(chapterPath: String): List<String> {
        val data = ArrayList<String>()

        val file = File(chapterPath)
        file.listFiles().forEach {
            if (it.isFile) {
                data.add(it.absolutePath)
            }
        }

        return data
    }

    /**
     * Takes the text after the last '/'. With no slash, lastIndexOf gives -1, plus 1 is 0, so the
     * whole string is returned; "/a/b/1.png" gives "1.png".
     */
    fun getFileNameWithExtension(path: String): String {
        val slash = path.lastIndexOf('/') + 1
        return path.substring(slash, path.length)
    }

    /**
     * "1.png" gives "1". The name must contain a dot, because a lastIndexOf of -1 makes substring
     * throw.
     */
    fun getFileNameWithOutExtension(path: String): String {
        val fileName = this.getFileNameWithExtension(path)
        val dot = fileName.lastIndexOf('.')

        return fileName.substring(0, dot)
    }

    /**
     * Parses every queue file into a DownloadChapter, creating the QUEUE folder and returning an
     * empty list when it is absent. The check only asks whether the extension contains "txt", so
     * ".txt2" also passes.
     */
    fun getListDownloadChapter(): List<DownloadChapter> {
        val dList = ArrayList<DownloadChapter>()

        val fullPath =
            Environment.getExternalStorageDirectory().absolutePath + "/MangaIndonesia/QUEUE"
        val file = File(fullPath)

        if (!file.exists()) {
            file.mkdir()
        } else {
            file.listFiles()?.forEach {
                if (it.isFile) {
                    val path = it.absolutePath
                    if (this.getExtensionFile(path).contains("txt")) {
                        dList.add(this.convertToDownloadChapter(path))
                    }
                }
            }
        }

        return dList
    }

    /**
     * Same listing as getListDownloadManga, but exposed as a property that rescans the folder on
     * every read.
     */
    val listOfflineManga: List<String>
        get() {
        val dList = ArrayList<String>()
        val fullPath =
            Environment.getExternalStorageDirectory().absolutePath + "/MangaIndonesia/Download"
        val file = File(fullPath)
        if (!file.exists()) {
            file.mkdir()
        } else {
            file.listFiles().forEach {
                if (it.isDirectory) {
                    dList.add(it.absolutePath)
                }
            }
        }
        return dList
    }

    fun getListOfflineChapter(stringPath: String): List<String> {
        val dList = ArrayList<String>()
        val file = File(stringPath)
        // Because of this null check, a missing path or a non-folder path yields an empty list
        // here instead of an exception.
        if (file.listFiles() != null) {
            file.listFiles().forEach {
                if (it.isDirectory) {
                    dList.add(it.absolutePath)
                }
            }
        }
        return dList
    }

    fun getListImageOfflineChapter(stringPath: String): List<String> {
        val dList = ArrayList<String>()

        val file = File(stringPath)
        // Keeps only plain files, so any nested folders in a chapter folder are skipped.
        file.listFiles().forEach {
            if (it.isFile) {
                dList.add(it.absolutePath)
            }
        }

        // Page files in natural order, so "2.png" comes before "10.png".
        return dList.sortedWith(compareBy(AlphanumComparator()) { Chapter("", "", File(it).name, "") })
    }

    private fun convertToDownloadChapter(path: String): DownloadChapter {
        val file = File(path)
        val listString = file.readLines()

        // First line is the title, second the chapter title, the rest are image entries
        val title = listString[0]
        // The file must have at least two lines, or the indexing throws. A file of exactly two
        // lines gives an empty image list.
        val titleChapter = listString[1]
        val listImage = ArrayList<String>(listString.subList(2, listString.size))

        // Every parsed chapter starts as WAITING with 0, whatever state it had before it was
        // written.
        return DownloadChapter(title, titleChapter, listImage, DownloadChapter.Status.WAITING, 0)
    }

    private fun getExtensionFile(path: String): String {
        val fileNameWithExtension = this.getFileNameWithExtension(path)
        val dot = fileNameWithExtension.lastIndexOf(".")
        // The result keeps the dot, so "a.b.txt" gives ".txt". A name with no dot makes
        // substring(-1) throw.
        return fileNameWithExtension.substring(dot)
    }

    /**
     * Compares sanitised titles, and the file removed is the one getFile matches on both titles of
     * value, so another manga's chapter of the same title stays queued.
     */
    fun deleteDownloadChapter(value: DownloadChapter) {
        // getFile is called once for each queue entry whose sanitised title matches. After the
        // first delete, later calls find no file and return null.
        val dt = this.getListDownloadChapter()
        dt.forEach {
            if (safeChar(it.title) == safeChar(value.title)) {
                val file = this.getFile(value)
                file?.let {
                    it.delete()
                }
            }
        }
    }

    /**
     * Returns the first queue .txt whose stored manga and chapter titles equal the given ones.
     * Stored titles are sanitised, so an unsanitised title with disallowed characters never matches.
     */
    private fun getFile(chapter: DownloadChapter): File? {
        val fullPath =
            Environment.getExternalStorageDirectory().absolutePath + "/MangaIndonesia/QUEUE"
        val file = File(fullPath)

        if (!file.exists()) {
            file.mkdir()
        } else {
            // A return inside this inline forEach exits getFile itself with the first matching
            // file.
            file.listFiles().forEach {
                if (it.isFile) {
                    val path = it.absolutePath
                    if (this.getExtensionFile(path).contains("txt")) {
                        val dc = this.convertToDownloadChapter(path)
                        if (dc.title == chapter.title && dc.titleChapter == chapter.titleChapter) {
                            return it
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Does nothing when a file with the same name already exists, so queueing the same titles
     * again keeps the first image list.
     */
    fun createDownloadChapterFile(value: DownloadChapter) {
        val downloadPath =
            Environment.getExternalStorageDirectory().absolutePath + "/MangaIndonesia/QUEUE"
        val queue = File(downloadPath)
        if (!queue.exists()) {
            queue.mkdir()
        }
        // The queue file is named from the sanitised manga and chapter titles, joined by a dot that
        // safeChar never keeps, so only pairs whose titles both sanitise alike share one file.
        val file = File(downloadPath + "/" + safeChar(value.title) + "." + safeChar(value.titleChapter) + ".txt")
        if (!file.exists()) {
            file.createNewFile()

            // Writes the layout that convertToDownloadChapter reads: the sanitised title, then the
            // sanitised chapter title, then each image entry on its own line, unchanged.
            var stringBuild = safeChar(value.title) + "\n" + safeChar(value.titleChapter) + "\n"
            value.listImage.forEach {
                stringBuild += it + "\n"
            }

            file.writeText(stringBuild)
        }
    }

    /**
     * Keeps only ASCII letters, digits, '-', '_' and space, in their original order. For example,
     * "One Piece: 1/2" loses ':' and '/' and becomes "One Piece 12". Each input character is
     * checked against the whole allowed string.
     */
    fun safeChar(input: String): String {
        val allowed = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_ "
        val result = StringBuilder()
        input.forEach {
            allowed.forEach { c ->
                if (it == c) {
                    result.append(c)
                }
            }
        }
        return result.toString()
    }
}
