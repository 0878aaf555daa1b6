/*
 * Marks the feed as refreshing, collapses any expanded post, and calls fetchPostsFromCloud. The
 * refreshing flag is cleared only once that call returns.
 */
package com.example.agora.ui

import androidx.compose.runtime.MutableState
import com.example.agora.viewmodel.FeedViewModel

suspend fun refreshFeed(
    viewModel: FeedViewModel,
    isRefreshing: MutableState<Boolean>,
    expandedPostId: MutableState<String?>
) {
    isRefreshing.value = true
    expandedPostId.value = null
    viewModel.fetchPostsFromCloud()
    isRefreshing.value = false
}
