package com.example.agora.viewmodel

import io.github.jan.supabase.realtime.PostgresAction

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that refreshes posts and, if a comment sheet is open, refetches the active post's
 * comments.
 */
class ActiveCommentRefreshCollector(
    private val model: FeedViewModel
) : FlowCollector<PostgresAction> {
    /**
     * On any change, re-fetch the posts, and update the comments for the active post
     *
     * @see FeedViewModel.fetchCommentsForPost
     *
     * @param value PostgresAction from Supabase Realtime
     */
    override suspend fun emit(value: PostgresAction) {
        // Refresh posts on the latest change
        model.fetchPostsFromCloud()

        // Update comments if a post's comments are currently open
        model.activeCommentPostId?.let { postId ->
            model.fetchCommentsForPost(postId)
        }
    }
}
