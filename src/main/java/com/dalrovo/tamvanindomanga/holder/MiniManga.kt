/*
 * Lightweight manga carrying genres; it passes an empty link to BaseManga.
 */
package com.dalrovo.tamvanindomanga.holder

/**
 * Argument order is title, cover, then id, unlike BaseManga.
 */
class MiniManga(title: String, cover: String, idManga: String,var genres: String): BaseManga(idManga, "", title, cover) {
}
