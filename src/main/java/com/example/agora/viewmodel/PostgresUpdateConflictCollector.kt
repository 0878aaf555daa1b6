/*
 * Reacts to row updates carrying active_session_id with the same rule as the broadcast path: a
 * non-empty id that differs from the local one cancels polling and triggers logout.
 */
package com.example.agora.viewmodel

import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Collector for database table updates.
 */
internal class PostgresUpdateConflictCollector(
    private val viewModel: AuthViewModel,
    private val pollingJob: Job
) : FlowCollector<PostgresAction.Update> {
    override suspend fun emit(value: PostgresAction.Update) {
        // contentOrNull turns a JSON null into null, so a cleared column is treated like a missing
        // one.
        val newSessionId = value.record["active_session_id"]?.jsonPrimitive?.contentOrNull
        if (!newSessionId.isNullOrEmpty() && viewModel.localSessionId.isNotEmpty() && newSessionId != viewModel.localSessionId) {
            pollingJob.cancel()
            viewModel.triggerAutomaticLogout()
        }
    }
}
