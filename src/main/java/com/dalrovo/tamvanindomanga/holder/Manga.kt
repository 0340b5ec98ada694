/*
 * Full manga details built on BaseManga; idManga is also passed up as the base id, so both start
 * with the same value.
 */
package com.dalrovo.tamvanindomanga.holder

class Manga(var idManga: String, link: String, title: String, cover: String, var altTitle: String
            , var year: String, var author: String, var artist: String, var genre: String
            , var sinopsis: String, var time_create: String)
    : BaseManga(idManga, link, title, cover)
