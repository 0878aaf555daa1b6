/*
 * Expands the captured post, or collapses it if it is already expanded, so at most one id is
 * stored.
 */
package com.example.agora.ui

import androidx.compose.runtime.MutableState
import com.example.agora.model.Post

class OnToggleClick(
    private val post: Post,
    private val expandedPostId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        expandedPostId.value = if (expandedPostId.value == post.id) null else post.id
    }
}
