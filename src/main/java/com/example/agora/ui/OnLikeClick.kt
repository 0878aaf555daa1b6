/*
 * Like click handler that passes the captured post's id to the view model's toggleLike.
 */
package com.example.agora.ui

import com.example.agora.model.Post
import com.example.agora.viewmodel.FeedViewModel

class OnLikeClick(
    private val viewModel: FeedViewModel,
    private val post: Post
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleLike(post.id)
    }
}
