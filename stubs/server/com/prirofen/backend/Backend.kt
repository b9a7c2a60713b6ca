package com.prirofen.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Stand-in for the app's backend server (services ETECSA-SERVER-AUTH, ETECSA-SERVER-MEMBER and ASLEEP-ALPHA), which
 * can't be had here. It listens on 127.0.0.1, keeps its data in memory for the life of the JVM and answers in the
 * envelope the app parses: {code, message, data}, 200 = ok, 2000 = unknown or expired token. Each group of
 * endpoints lives in its own file and is listed in [modules]. What it sends by SMS it writes to its log
 * ([logFile]), where a run or a test reads it.
 */
object Backend {
    const val OK = 200
    const val EXPIRED = 2000
    val gson: Gson = GsonBuilder().serializeNulls().create()
    val logFile = File("target/backend/backend.log")

    private val routes = ConcurrentHashMap<String, (Call) -> Any?>()
    private var server: HttpServer? = null
    val port: Int get() = server!!.address.port

    /** Starts once per JVM on the port of [url] (the app's server setting); later calls do nothing. */
    @Synchronized
    fun start(url: String) {
        if (server != null) return
        logFile.parentFile.mkdirs()
        logFile.writeText("")
        modules.forEach { it.install(this) }
        server = HttpServer.create(InetSocketAddress("127.0.0.1", URI(url).port), 50).apply {
            createContext("/") { exchange -> handle(exchange) }
            executor = Executors.newFixedThreadPool(4)
            start()
        }
        log("backend listening on $url")
    }

    /** Registers a handler for "METHOD /path" (no query; a last segment * takes any name). A handler returns the envelope's data or throws [Refused]. */
    fun route(method: String, path: String, handler: (Call) -> Any?) {
        routes["$method $path"] = handler
    }

    @Synchronized
    fun log(line: String) = logFile.appendText(line + "\n")

    private fun handle(exchange: HttpExchange) {
        try {
            val call = Call(exchange)
            log("${call.method} ${call.path}")
            val handler = routes["${call.method} ${call.path}"] ?: routes["${call.method} ${call.path.substringBeforeLast('/')}/*"]
            if (handler == null) {
                reply(exchange, 404, "text/plain", "no such endpoint".toByteArray())
                return
            }
            val body = try {
                envelope(OK, "操作成功", handler(call))
            } catch (r: Refused) {
                envelope(r.code, r.message ?: "", null)
            }
            when (body) {
                is Raw -> reply(exchange, 200, body.type, body.bytes)
                else -> reply(exchange, 200, "application/json;charset=utf-8", gson.toJson(body).toByteArray())
            }
        } catch (e: Exception) {
            log("error: $e")
            reply(exchange, 500, "text/plain", e.toString().toByteArray())
        }
    }

    private fun envelope(code: Int, message: String, data: Any?): Any =
        if (data is Raw) data else JsonObject().apply {
            addProperty("code", code)
            addProperty("message", message)
            add("data", gson.toJsonTree(data))
        }

    private fun reply(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The endpoint groups. */
    private val modules: List<Module> = listOf(Accounts, Files, Devices, Uploads, Pulse, Favourites, Feedbacks, Push, Music, Reports)
}

/** A group of endpoints. */
interface Module {
    fun install(backend: Backend)
}

/** A refused request: its code and message go into the envelope. */
class Refused(val code: Int, message: String) : Exception(message)

/** A reply that is not an envelope (a page, an audio file). */
class Raw(val type: String, val bytes: ByteArray)

/** One request: its form, query, JSON and multipart fields parsed. */
class Call(exchange: HttpExchange) {
    val method: String = exchange.requestMethod
    val path: String = exchange.requestURI.rawPath.replace(Regex("/+"), "/")
    val headers: Map<String, String> = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
    val body: ByteArray = exchange.requestBody.readBytes()
    val query: Map<String, String> = fields(exchange.requestURI.rawQuery)
    val form: Map<String, String> =
        if (headers["content-type"]?.startsWith("application/x-www-form-urlencoded") == true) fields(String(body)) else emptyMap()
    val parts: List<Part> = headers["content-type"]?.let { Multipart.parse(it, body) } ?: emptyList()

    /** The JSON body, or an empty object. */
    val json: JsonObject by lazy {
        val text = String(body).trim()
        if (text.startsWith("{")) JsonParser.parseString(text).asJsonObject else JsonObject()
    }

    /** A field from the query, the form, the JSON body or a multipart text part. */
    fun field(name: String): String? = query[name] ?: form[name]
        ?: json.get(name)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
        ?: parts.firstOrNull { it.name == name && it.filename == null }?.let { String(it.bytes) }

    fun required(name: String): String =
        field(name)?.takeIf { it.isNotBlank() } ?: throw Refused(400, "缺少参数 $name")

    fun bearer(): String? = headers["authorization"]?.removePrefix("Bearer ")?.trim()

    fun <T> jsonAs(type: Class<T>): T = Backend.gson.fromJson(json as JsonElement, type)

    private fun fields(text: String?): Map<String, String> =
        text?.split("&")?.filter { it.contains("=") }?.associate {
            val (k, v) = it.split("=", limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        } ?: emptyMap()
}

class Part(val name: String, val filename: String?, val bytes: ByteArray)

/** multipart/form-data bodies. */
object Multipart {
    fun parse(contentType: String, body: ByteArray): List<Part> {
        val boundary = Regex("boundary=\"?([^\";]+)").find(contentType)?.groupValues?.get(1) ?: return emptyList()
        if (!contentType.startsWith("multipart/")) return emptyList()
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).filterNot { it.startsWith("--") }.mapNotNull { chunk ->
            val split = chunk.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
            val head = chunk.substring(0, split)
            val content = chunk.substring(split + 4).removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            val filename = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            Part(name, filename?.let { String(it.toByteArray(Charsets.ISO_8859_1)) }, content.toByteArray(Charsets.ISO_8859_1))
        }
    }
}
