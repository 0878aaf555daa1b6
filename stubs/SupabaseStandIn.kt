// Supabase stand-in: not Supabase, but a small in-memory server for tests and local runs. It answers the
// PostgREST, Auth, Storage and Realtime (vsn 2.0.0) calls that the app makes through supabase-kt 3.7.0,
// with tables seeded from stubs/seed.json.
package stubs

import io.ktor.http.*
import io.ktor.server.application.*
import io.ktor.server.cio.*
import io.ktor.server.engine.*
import io.ktor.server.request.*
import io.ktor.server.response.*
import io.ktor.server.routing.*
import io.ktor.server.websocket.*
import io.ktor.websocket.*
import java.io.*
import java.time.*
import java.util.*
import java.util.concurrent.*
import java.util.concurrent.atomic.*
import javax.crypto.*
import javax.crypto.spec.*
import kotlinx.serialization.json.*

class SupabaseStandIn(seedFile: File = File("stubs/seed.json")) {
    private val seed = Json.parseToJsonElement(seedFile.readText()).jsonObject
    private val users = seed.getValue("users").jsonArray.map { it.jsonObject }
    val tables = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private val files = ConcurrentHashMap<String, ByteArray>()
    private val refreshTokens = ConcurrentHashMap<String, JsonObject>()
    private val sockets = CopyOnWriteArrayList<Socket>()
    private val changeIds = AtomicInteger(1)
    private val secret = SecretKeySpec(UUID.randomUUID().toString().toByteArray(), "HmacSHA256")

    private class Socket(val session: WebSocketServerSession) {
        /** Topic to its join config: the postgres_changes entries with their ids, and broadcast.self. */
        val topics = ConcurrentHashMap<String, Pair<List<JsonObject>, Boolean>>()
    }

    init {
        reset()
    }

    /** Puts every table back to the seed. */
    @Synchronized
    fun reset() = listOf("profiles", "posts", "post_likes", "comments", "reports").forEach { table ->
        tables[table] = seed[table]?.jsonArray?.map { it.jsonObject }.orEmpty().toMutableList()
    }

    fun start(port: Int) = apply {
        embeddedServer(CIO, port = port, host = "127.0.0.1") {
            install(WebSockets)
            routing {
                route("/rest/v1/{table}") { handle { rest(call) } }
                post("/auth/v1/token") { token(call) }
                // Logout here only answers 204; tokens already issued stay usable, unlike Supabase
                // Auth, which revokes the session's refresh tokens.
                post("/auth/v1/logout") { call.respond(HttpStatusCode.NoContent) }
                post("/storage/v1/object/{bucket}/{path...}") { upload(call) }
                put("/storage/v1/object/{bucket}/{path...}") { upload(call) }
                get("/storage/v1/object/public/{bucket}/{path...}") {
                    // Every stored object is served as JPEG, whatever was uploaded, unlike
                    // Storage, which returns the content type saved with the object.
                    files[objectKey(call)]?.let { call.respondBytes(it, ContentType.Image.JPEG) }
                        ?: call.respond(HttpStatusCode.NotFound)
                }
                webSocket("/realtime/v1/websocket") {
                    val socket = Socket(this)
                    sockets += socket
                    try {
                        for (frame in incoming) when (frame) {
                            is Frame.Text -> onMessage(socket, frame.readText())
                            is Frame.Binary -> onBroadcast(socket, frame.readBytes())
                            else -> {}
                        }
                    } finally {
                        sockets -= socket
                    }
                }
            }
        }.start()
    }

    private fun JsonObject.text(key: String) = (get(key) as? JsonPrimitive)?.contentOrNull

    private suspend fun ApplicationCall.json(body: Any, status: HttpStatusCode = HttpStatusCode.OK) =
        respondText(body.toString(), ContentType.Application.Json, status)

    // --- PostgREST ---

    private suspend fun rest(call: ApplicationCall) {
        val name = call.parameters["table"]!!
        val table = tables[name] ?: return call.json(error("42P01", "relation $name does not exist"), HttpStatusCode.NotFound)
        val query = call.request.queryParameters
        val filters = query.entries().filter { it.key !in setOf("select", "order", "columns") }
        val matches = { row: JsonObject -> filters.all { (key, values) -> matches(row, key, values.first()) } }
        val method = call.request.httpMethod
        val body = if (method == HttpMethod.Post || method == HttpMethod.Patch) Json.parseToJsonElement(call.receiveText()) else null
        val changes = mutableListOf<Triple<String, JsonObject?, JsonObject?>>()
        val rows = synchronized(this) {
            when (method) {
                HttpMethod.Get -> order(table.filter(matches), query["order"])
                HttpMethod.Post -> body!!.jsonArray.map { value ->
                    val row = JsonObject(defaults(name) + value.jsonObject)
                    if (name == "post_likes" && table.any { it.text("user_id") == row.text("user_id") && it.text("post_id") == row.text("post_id") })
                        return@synchronized null
                    table += row
                    changes += Triple("INSERT", row, null)
                    row
                }
                HttpMethod.Patch -> table.withIndex().filter { matches(it.value) }.map { (index, old) ->
                    JsonObject(old + body!!.jsonObject).also {
                        table[index] = it
                        changes += Triple("UPDATE", it, old)
                    }
                }
                HttpMethod.Delete -> table.filter(matches).onEach {
                    table.remove(it)
                    changes += Triple("DELETE", null, it)
                }
                else -> emptyList()
            }.also { counts(name, changes) }
        } ?: return call.json(error("23505", "duplicate key value violates unique constraint"), HttpStatusCode.Conflict)
        changes.forEach { (type, record, old) -> notify(name, type, record, old) }
        val representation = method == HttpMethod.Get || call.request.header("Prefer").orEmpty().contains("return=representation")
        when {
            // Apart from the one embed, the select list is ignored and every column comes back,
            // unlike PostgREST, which returns only the selected columns.
            representation -> call.json(JsonArray(rows.map { embed(name, it, query["select"].orEmpty()) }),
                if (method == HttpMethod.Post) HttpStatusCode.Created else HttpStatusCode.OK)
            method == HttpMethod.Post -> call.respond(HttpStatusCode.Created)
            else -> call.respond(HttpStatusCode.NoContent)
        }
    }

    /** "column.asc|desc.nulls…" */
    private fun order(rows: List<JsonObject>, spec: String?): List<JsonObject> {
        val (column, direction) = spec?.split('.') ?: return rows
        return rows.sortedBy { it.text(column) }.let { if (direction == "desc") it.reversed() else it }
    }

    private fun error(code: String, message: String) =
        buildJsonObject { put("code", code); put("message", message); put("details", null as String?); put("hint", null as String?) }

    private fun defaults(table: String): Map<String, JsonElement> = buildMap {
        put("id", JsonPrimitive(UUID.randomUUID().toString()))
        put("created_at", JsonPrimitive(Instant.now().toString()))
        if (table == "posts") {
            put("image_urls", JsonArray(emptyList()))
            put("likes_count", JsonPrimitive(0))
            put("comments_count", JsonPrimitive(0))
        }
    }

    /** What the database's triggers do: posts count their likes and comments. */
    private fun counts(table: String, changes: List<Triple<String, JsonObject?, JsonObject?>>) {
        val column = mapOf("post_likes" to "likes_count", "comments" to "comments_count")[table] ?: return
        val posts = tables.getValue("posts")
        for ((type, record, old) in changes) {
            val postId = (record ?: old)!!.text("post_id")
            val step = mapOf("INSERT" to 1, "DELETE" to -1)[type] ?: continue
            val index = posts.indexOfFirst { it.text("id") == postId }.takeIf { it >= 0 } ?: continue
            val count = (posts[index][column] as? JsonPrimitive)?.intOrNull ?: 0
            posts[index] = JsonObject(posts[index] + (column to JsonPrimitive(count + step)))
        }
    }

    /** Embeds "other!fk_<table>_<column>(*)" as the other table's row whose id is this row's column. */
    private fun embed(table: String, row: JsonObject, select: String): JsonObject {
        val (other, column) = Regex("""(\w+)!fk_${table}_(\w+)\(\*\)""").find(select)?.destructured ?: return row
        val target = tables[other]?.firstOrNull { it.text("id") == row.text(column) }
        return JsonObject(row + (other to (target ?: JsonNull)))
    }

    /** One PostgREST filter: "or" with a group, or a column with "eq.", "in." or "ilike.". */
    private fun matches(row: JsonObject, key: String, value: String): Boolean {
        if (key == "or") return split(value.removeSurrounding("(", ")")).any {
            val (column, operator, operand) = it.split('.', limit = 3)
            condition(row, column, operator, operand)
        }
        val (operator, operand) = value.split('.', limit = 2)
        return condition(row, key, operator, operand)
    }

    private fun condition(row: JsonObject, column: String, operator: String, operand: String): Boolean {
        val cell = row.text(column) ?: return false
        // Only eq, in and ilike are known, and any other operator throws. In ilike only % is a
        // wildcard, unlike PostgreSQL, where _ matches any one character.
        return when (operator) {
            "eq" -> cell == operand
            "in" -> cell in split(operand.removeSurrounding("(", ")"))
            "ilike" -> Regex(operand.split('%').joinToString(".*") { Regex.escape(it) }, RegexOption.IGNORE_CASE).matches(cell)
            else -> throw IllegalArgumentException("operator $operator")
        }
    }

    /** Splits at commas outside double quotes, unquoting. */
    private fun split(list: String): List<String> {
        val parts = mutableListOf(StringBuilder())
        var quoted = false
        var index = 0
        while (index < list.length) {
            val c = list[index++]
            when {
                quoted && c == '\\' -> parts.last().append(list[index++])
                c == '"' -> quoted = !quoted
                c == ',' && !quoted -> parts += StringBuilder()
                else -> parts.last().append(c)
            }
        }
        return parts.map { it.toString() }
    }

    // --- Auth ---

    private suspend fun token(call: ApplicationCall) {
        val body = Json.parseToJsonElement(call.receiveText()).jsonObject
        val user = when (call.request.queryParameters["grant_type"]) {
            "password" -> users.firstOrNull { it.text("email") == body.text("email") && it.text("password") == body.text("password") }
            "refresh_token" -> refreshTokens.remove(body.text("refresh_token"))
            else -> null
        } ?: return call.json(buildJsonObject {
            put("code", 400)
            put("error_code", "invalid_credentials")
            put("msg", "Invalid login credentials")
        }, HttpStatusCode.BadRequest)
        val refreshToken = UUID.randomUUID().toString()
        refreshTokens[refreshToken] = user
        call.json(buildJsonObject {
            put("access_token", jwt(user))
            put("token_type", "bearer")
            put("expires_in", 3600)
            put("refresh_token", refreshToken)
            put("user", buildJsonObject {
                put("id", user.text("id"))
                put("aud", "authenticated")
                put("role", "authenticated")
                put("email", user.text("email"))
                // Every user gets the same fixed created_at, unlike Supabase Auth, which returns
                // the user's real creation time.
                put("created_at", "2026-01-01T00:00:00Z")
            })
        })
    }

    /** An HS256 JWT, as Realtime reads its exp. */
    private fun jwt(user: JsonObject): String {
        val base64 = Base64.getUrlEncoder().withoutPadding()
        val now = Instant.now().epochSecond
        val header = base64.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = base64.encodeToString(buildJsonObject {
            put("sub", user.text("id"))
            put("email", user.text("email"))
            put("aud", "authenticated")
            put("role", "authenticated")
            put("iat", now)
            put("exp", now + 3600)
        }.toString().toByteArray())
        val mac = Mac.getInstance("HmacSHA256").apply { init(secret) }
        return "$header.$claims.${base64.encodeToString(mac.doFinal("$header.$claims".toByteArray()))}"
    }

    // --- Storage ---

    private fun objectKey(call: ApplicationCall) =
        call.parameters["bucket"] + "/" + call.parameters.getAll("path").orEmpty().joinToString("/")

    private suspend fun upload(call: ApplicationCall) {
        val key = objectKey(call)
        files[key] = call.receive<ByteArray>()
        call.json(buildJsonObject { put("Key", key); put("Id", UUID.randomUUID().toString()) })
    }

    // --- Realtime: text frames are [join_ref, ref, topic, event, payload] ---

    private suspend fun onMessage(socket: Socket, text: String) {
        val (joinRef, ref, topic, event, payload) = Json.parseToJsonElement(text).jsonArray
        val name = topic.jsonPrimitive.content
        val response = when (event.jsonPrimitive.content) {
            "heartbeat" -> JsonObject(emptyMap())
            "phx_join" -> {
                val config = payload.jsonObject["config"]?.jsonObject
                val changes = config?.get("postgres_changes")?.jsonArray.orEmpty().map {
                    JsonObject(it.jsonObject + ("id" to JsonPrimitive(changeIds.getAndIncrement())))
                }
                val self = config?.get("broadcast")?.jsonObject?.text("self") == "true"
                socket.topics[name] = changes to self
                buildJsonObject { put("postgres_changes", JsonArray(changes)) }
            }
            "phx_leave" -> JsonObject(emptyMap()).also { socket.topics.remove(name) }
            else -> return
        }
        val reply = buildJsonObject { put("status", "ok"); put("response", response) }
        socket.session.send(Frame.Text(JsonArray(listOf(joinRef, ref, topic, JsonPrimitive("phx_reply"), reply)).toString()))
        if (event.jsonPrimitive.content == "phx_leave")
            socket.session.send(Frame.Text(JsonArray(listOf(JsonNull, ref, topic, JsonPrimitive("phx_close"), JsonObject(emptyMap()))).toString()))
    }

    /**
     * A client broadcast, kind 3: 3, join_ref, ref, topic, event and meta lengths, encoding, those fields,
     * payload. Relayed as kind 4: 4, topic, event and meta lengths, encoding, topic, event, payload.
     */
    private suspend fun onBroadcast(sender: Socket, bytes: ByteArray) {
        if (bytes[0].toInt() != 3) return
        val lengths = (1..5).map { bytes[it].toInt() and 0xff }
        val topicStart = 7 + lengths[0] + lengths[1]
        val topic = String(bytes, topicStart, lengths[2])
        val event = bytes.copyOfRange(topicStart + lengths[2], topicStart + lengths[2] + lengths[3])
        val payload = bytes.copyOfRange(topicStart + lengths[2] + lengths[3] + lengths[4], bytes.size)
        val frame = byteArrayOf(4, lengths[2].toByte(), lengths[3].toByte(), 0, bytes[6]) + topic.toByteArray() + event + payload
        for (socket in sockets) {
            val self = socket.topics[topic]?.second ?: continue
            if (socket != sender || self) runCatching { socket.session.send(Frame.Binary(true, frame)) }
        }
    }

    /** Pushes a change to each joined topic whose postgres_changes entry has this table, event and filter. */
    private suspend fun notify(table: String, type: String, record: JsonObject?, old: JsonObject?) {
        for (socket in sockets) for ((topic, join) in socket.topics) {
            val ids = join.first.filter { change ->
                change.text("table").let { it == null || it == table } &&
                    change.text("event").let { it == "*" || it == type } &&
                    change.text("filter")?.split('=', limit = 2)?.let { matches(record ?: old!!, it[0], it[1]) } != false
            }.map { it.getValue("id") }
            if (ids.isEmpty()) continue
            val data = buildJsonObject {
                put("schema", "public")
                put("table", table)
                put("commit_timestamp", Instant.now().toString())
                put("type", type)
                // Sent empty, unlike Supabase Realtime, which lists each column's name and type.
                put("columns", JsonArray(emptyList()))
                record?.let { put("record", it) }
                // This sends the whole old row, unlike Supabase Realtime, which by default puts
                // only the primary key in old_record for updates and deletes.
                put("old_record", old ?: JsonObject(emptyMap()))
            }
            val message = buildJsonArray {
                add(JsonNull); add(JsonNull); add(JsonPrimitive(topic)); add(JsonPrimitive("postgres_changes"))
                add(buildJsonObject { put("ids", JsonArray(ids)); put("data", data) })
            }
            runCatching { socket.session.send(Frame.Text(message.toString())) }
        }
    }
}
