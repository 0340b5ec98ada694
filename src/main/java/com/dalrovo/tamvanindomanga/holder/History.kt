/*
 * Minimal history entry holding a manga's id, title and cover link.
 */
package com.dalrovo.tamvanindomanga.holder

class History (var idManga: String, var title: String, var linkCover: String)
