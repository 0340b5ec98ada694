/*
 * Orders Chapter items by title so that runs of digits compare by their numeric value. compare
 * walks both titles chunk by chunk, getChunk cuts each run of all-digit or all-non-digit
 * characters, and the first chunk pair that differs decides the order.
 */
package com.dalrovo.tamvanindomanga.utils

import com.dalrovo.tamvanindomanga.holder.Chapter

/**
 * Class AlphanumComparator berfungsi sebagai comperator atau pengurutan data disini pada daftar Chapter,
 * angka pada judul dibandingkan sebagai angka sehingga urutannya alami (1, 2, ..., 9, 10, 11).
 */
class AlphanumComparator : Comparator<Chapter> {

    override fun compare(s1: Chapter, s2: Chapter): Int {
        var thisMarker = 0
        var thatMarker = 0
        val s1Length = s1.title.length
        val s2Length = s2.title.length

        while (thisMarker < s1Length && thatMarker < s2Length) {
            val thisChunk = getChunk(s1.title, s1Length, thisMarker)
            thisMarker += thisChunk.length

            val thatChunk = getChunk(s2.title, s2Length, thatMarker)
            thatMarker += thatChunk.length

            var result = 0
            // Two digit chunks compare first by length, then digit by digit, so "9" sorts before
            // "10" (length 1 vs 2) and "12" before "19" ('2' - '9' = -7).
            if (isDigit(thisChunk[0]) && isDigit(thatChunk[0])) {
                val thisChunkLength = thisChunk.length
                result = thisChunkLength - thatChunk.length
                if (result == 0) {
                    for (i in 0..thisChunkLength - 1) {
                        result = thisChunk[i] - thatChunk[i]
                        if (result != 0) {
                            return result
                        }
                    }
                }
            } else {
                // Text chunks, or a text chunk against a digit chunk, use String.compareTo, which
                // is case-sensitive.
                result = thisChunk.compareTo(thatChunk)
            }

            if (result != 0)
                return result
        }

        // When every compared chunk is equal, the shorter title sorts first, so "Chapter 1" comes
        // before "Chapter 1a".
        return s1Length - s2Length
    }

    /**
     * Reads the run that starts at marker; the while condition in compare keeps marker below
     * length.
     */
    private fun getChunk(string: String, length: Int, marker: Int): String {
        var current = marker
        val chunk = StringBuilder()
        var c = string[current]
        chunk.append(c)
        current++
        if (isDigit(c)) {
            while (current < length) {
                c = string[current]
                if (!isDigit(c)) break
                chunk.append(c)
                current++
            }
        } else {
            while (current < length) {
                c = string[current]
                if (isDigit(c)) break
                chunk.append(c)
                current++
            }
        }
        return chunk.toString()
    }

    private fun isDigit(ch: Char): Boolean {
        return ch in '0'..'9'
    }
}
