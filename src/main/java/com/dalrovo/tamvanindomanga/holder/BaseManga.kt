/*
 * Open base holding the id, link, title and cover of a manga.
 */
package com.dalrovo.tamvanindomanga.holder

open class BaseManga(var id: String, var link: String, var title: String, var cover: String)
