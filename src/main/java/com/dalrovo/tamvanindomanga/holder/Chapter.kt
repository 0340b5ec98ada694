/*
 * Plain chapter record tied to a manga by id, with the creation time kept as text.
 */
package com.dalrovo.tamvanindomanga.holder

class Chapter(var id: String, var idManga: String, var title: String, var timeCreate: String)
