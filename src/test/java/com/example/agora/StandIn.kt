package com.example.agora

import android.os.Looper
import com.example.agora.data.supabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.MemorySessionManager
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.realtime.realtime
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.robolectric.Shadows.shadowOf
import stubs.SupabaseStandIn

/** The Supabase stand-in, started once for the test run, with the app's client pointed at it. */
object StandIn {
    val server by lazy {
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("supabase.url", "http://127.0.0.1:$port")
        SupabaseStandIn().start(port)
    }

    /** Seeded tables, and no session or channel left from an earlier test. */
    fun reset() = runBlocking {
        server.reset()
        supabaseClient.auth.clearSession()
        supabaseClient.realtime.removeAllChannels()
    }

    fun row(table: String, id: String) = server.tables.getValue(table).first { it["id"]?.jsonPrimitive?.content == id }

    fun text(table: String, id: String, column: String) = row(table, id)[column]?.jsonPrimitive?.content

    /** Changes a row in place, as no client would: nothing is pushed over Realtime. */
    fun set(table: String, id: String, column: String, value: JsonElement) {
        val rows = server.tables.getValue(table)
        val old = row(table, id)
        rows[rows.indexOf(old)] = JsonObject(old + (column to value))
    }
}

/** Runs the main looper, its clock in step with real time, until condition holds; fails after ten seconds. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}

/** Another device's client, with its session in memory. */
fun otherDevice() = createSupabaseClient(System.getProperty("supabase.url"), "anon") {
    install(Auth) { sessionManager = MemorySessionManager() }
    install(Postgrest)
    install(Realtime)
}
