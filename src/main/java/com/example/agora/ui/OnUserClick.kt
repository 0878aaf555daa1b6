/*
 * On click, passes the captured post's userId to the profile navigation callback.
 */
package com.example.agora.ui

import com.example.agora.model.Post

class OnUserClick(
    private val onNavigateToProfile: (String) -> Unit,
    private val post: Post
) : () -> Unit {
    override fun invoke() {
        onNavigateToProfile(post.userId)
    }
}
