package com.example.agora

import android.os.Looper
import com.example.agora.data.supabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.realtime.realtime
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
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

    fun row(table: String, id: String) = server.tables.getValue(table).first { it["id"].toString() == "\"$id\"" }
}

/** Runs the main looper until condition holds, or fails after ten seconds. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
