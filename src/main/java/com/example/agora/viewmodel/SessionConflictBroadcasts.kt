package com.example.agora.viewmodel

import io.github.jan.supabase.realtime.broadcast.RealtimeBroadcast
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

/**
 * Suspends and listens for incoming changes emitted by the broadcaster.
 */
internal suspend fun AuthViewModel.collectSessionConflictBroadcasts(
    broadcastFlow: Flow<RealtimeBroadcast>,
    pollingJob: Job
) {
    // Suspends until the flow ends or the calling coroutine is cancelled.
    broadcastFlow.collect(BroadcastConflictCollector(this, pollingJob))
}
