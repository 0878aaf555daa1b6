/*
 * Watches realtime broadcast messages for a session id that differs from this device's own, and on
 * a mismatch cancels the polling job and triggers automatic logout.
 */
package com.example.agora.viewmodel

import io.github.jan.supabase.realtime.broadcast.BroadcastPayload
import io.github.jan.supabase.realtime.broadcast.RealtimeBroadcast
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Collector for incoming broadcast messages.
 */
internal class BroadcastConflictCollector(
    private val viewModel: AuthViewModel,
    private val pollingJob: Job
) : FlowCollector<RealtimeBroadcast> {
    override suspend fun emit(value: RealtimeBroadcast) {
        // Payloads that are not JSON objects give null here, so the check below is skipped instead
        // of throwing.
        val payloadJson = (value.payload as? BroadcastPayload.Json)?.value as? JsonObject
        val newSessionId = payloadJson?.get("session_id")?.jsonPrimitive?.content
        // All three must hold: a missing or empty incoming id, or an empty local id, never logs
        // out; e.g. incoming "b" against local "a" logs out, while "a" against "a" does nothing.
        if (!newSessionId.isNullOrEmpty() && viewModel.localSessionId.isNotEmpty() && newSessionId != viewModel.localSessionId) {
            // The polling job is cancelled before the logout call.
            pollingJob.cancel()
            viewModel.triggerAutomaticLogout()
        }
    }
}
