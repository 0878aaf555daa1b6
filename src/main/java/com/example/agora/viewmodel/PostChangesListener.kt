/*
 * Reloads all posts on every post change, suspending the caller for as long as the flow is
 * collected.
 */
package com.example.agora.viewmodel

import io.github.jan.supabase.realtime.PostgresAction

import kotlinx.coroutines.flow.Flow

suspend fun collectPostChanges(postsFlow: Flow<PostgresAction>, model: FeedViewModel) {
    postsFlow.collect {
        model.fetchPostsFromCloud()
    }
}
