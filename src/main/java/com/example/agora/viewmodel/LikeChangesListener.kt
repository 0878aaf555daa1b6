/*
 * Re-fetches the whole post list once per like change; collecting suspends the caller until the
 * flow ends or is cancelled.
 */
package com.example.agora.viewmodel

import io.github.jan.supabase.realtime.PostgresAction

import kotlinx.coroutines.flow.Flow

suspend fun collectLikeChanges(likesFlow: Flow<PostgresAction>, model: FeedViewModel) {
    likesFlow.collect {
        model.fetchPostsFromCloud() // re-fetch posts when likes change
    }
}
