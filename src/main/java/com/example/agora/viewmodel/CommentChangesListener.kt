/*
 * Suspends while collecting Postgres change events, handing each to a collector built around the
 * model.
 */
package com.example.agora.viewmodel

import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.coroutines.flow.Flow

suspend fun collectComments(commentsFlow: Flow<PostgresAction>, model: FeedViewModel) {
    commentsFlow.collect(ActiveCommentRefreshCollector(model))
}
