/*
 * Stand-in for the manga server that the app calls, which can't be had here. A small HTTP server
 * that routes by path whatever host the URL names (the app reaches it through the JVM settings
 * http.proxyHost and http.proxyPort) and computes every answer from catalogue.tsv and
 * version.properties in its data folder, read anew on each request. Image paths answer with a PNG
 * of one solid colour. Start it with `MangaServer <port> [data folder]`.
 */
package mangaserver

import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Properties
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** Absolute links (banner, pages) name the image host that the app puts before covers; the proxy brings them here. */
const val IMAGE_HOST = "http://pecintakomik.com"

class Manga(val fields: Map<String, String>) {
    val id get() = fields.getValue("idManga")
    val chapters get() = fields.getValue("chapters").toInt()
    val pages get() = fields.getValue("pages").toInt()
}

class MangaServer(private val dataDir: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange ->
            exchange.use {
                val (status, type, body) = try {
                    answer(it.requestURI.path.replace(Regex("/+"), "/"))
                } catch (e: Exception) {
                    Triple(500, "text/plain", e.toString().toByteArray())
                }
                it.responseHeaders.add("Content-Type", type)
                it.sendResponseHeaders(status, body.size.toLong())
                it.responseBody.write(body)
            }
        }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun catalogue(): List<Manga> {
        val lines = File(dataDir, "catalogue.tsv").readLines().filter { it.isNotBlank() }
        val keys = lines.first().split('\t')
        return lines.drop(1).map { Manga(keys.zip(it.split('\t')).toMap()) }
    }

    private fun answer(path: String): Triple<Int, String, ByteArray> {
        val parts = path.trim('/').split('/')
        val all = catalogue()
        val json: String = when {
            path == "/api/version" -> version()
            path == "/banner" -> banner(all)
            path == "/api/update" -> list(all.sortedByDescending { it.fields["time_create"] }.map(::full))
            path == "/api/manga" -> list(all.map { mini(it) })
            parts.size == 4 && path.startsWith("/api/manga/random/") ->
                list(all.filter { it.fields.getValue("genre").contains(parts[3], true) }.shuffled().map(::full))
            parts.size == 3 && parts[0] == "api" && parts[1] == "manga" ->
                list(all.filter { it.id == parts[2] }.map(::full))
            parts.size == 3 && parts[0] == "api" && parts[1] == "chapter" ->
                list(all.filter { it.id == parts[2] }.flatMap { m -> (1..m.chapters).map { chapter(m, it) } })
            parts.size == 3 && parts[0] == "api" && parts[1] == "image" ->
                list(pagesOf(all, parts[2]).map { obj("link" to it) })
            else -> return image(all, path)?.let { Triple(200, "image/png", it) }
                ?: Triple(404, "text/plain", "not found".toByteArray())
        }
        return Triple(200, "application/json", json.toByteArray())
    }

    private fun version(): String {
        val props = Properties().apply { File(dataDir, "version.properties").reader().use { load(it) } }
        val keys = listOf("Code", "Version", "VersionName", "Note", "Link", "Title")
        return "{\"Status\":true," + obj(*keys.map { it to props.getProperty(it, "") }.toTypedArray()).drop(1)
    }

    private fun banner(all: List<Manga>): String {
        val newest = newest(all)
        return obj("Id" to newest.id, "Image" to "$IMAGE_HOST/banner/${newest.id}.png",
                "Link" to "manga/${newest.id}", "Status" to "true")
    }

    /** The manga updated last, which the banner shows. */
    private fun newest(all: List<Manga>) = all.maxByOrNull { it.fields.getValue("time_create") }!!

    private fun full(m: Manga): String {
        val keys = listOf("altTitle", "year", "author", "artist", "genre", "sinopsis", "time_create")
        return obj("link" to "manga/${m.id}", "idManga" to m.id, "cover" to "/cover/${m.id}.png",
                "title" to m.fields.getValue("title"), *keys.map { it to m.fields.getValue(it) }.toTypedArray())
    }

    private fun mini(m: Manga) = obj("idManga" to m.id, "cover" to "/cover/${m.id}.png",
            "title" to m.fields.getValue("title"), "genre" to m.fields.getValue("genre"))

    /** Chapter n of a manga came out a week after chapter n - 1; the newest came out at time_create. */
    private fun chapter(m: Manga, n: Int): String {
        val format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        val time = LocalDateTime.parse(m.fields.getValue("time_create"), format).minusWeeks((m.chapters - n).toLong())
        return obj("idChapter" to "${m.id}-$n", "idManga" to m.id, "title" to "Chapter $n", "time_create" to time.format(format))
    }

    private fun pagesOf(all: List<Manga>, idChapter: String): List<String> {
        val m = all.firstOrNull { idChapter.startsWith(it.id + "-") } ?: return emptyList()
        val n = idChapter.substringAfter('-').toIntOrNull() ?: return emptyList()
        if (n !in 1..m.chapters) return emptyList()
        return (1..m.pages).map { "$IMAGE_HOST/page/$idChapter/$it.png" }
    }

    /** The covers, banner and pages that the answers name; any other path is null. */
    private fun image(all: List<Manga>, path: String): ByteArray? {
        val known = all.map { "/cover/${it.id}.png" } + "/banner/${newest(all).id}.png" +
                all.flatMap { m -> (1..m.chapters).flatMap { n -> pagesOf(all, "${m.id}-$n") } }.map { it.removePrefix(IMAGE_HOST) }
        if (path !in known) return null
        val image = BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB)
        val rgb = 0x404040 or (path.hashCode() and 0xBFBFBF)
        for (x in 0 until 60) for (y in 0 until 80) image.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun list(items: List<String>) = "{\"Status\":${items.isNotEmpty()},\"Data\":[${items.joinToString(",")}]}"

    private fun obj(vararg pairs: Pair<String, String>) =
            pairs.joinToString(",", "{", "}") { (k, v) -> "\"$k\":\"${escape(v)}\"" }

    private fun escape(s: String) = s.replace("\\", "\\\\").replace("\"", "\\\"")
}

fun main(args: Array<String>) {
    val server = MangaServer(File(args.getOrElse(1) { "stubs/server" }), args[0].toInt())
    println("manga server stand-in on 127.0.0.1:${server.port}")
}
