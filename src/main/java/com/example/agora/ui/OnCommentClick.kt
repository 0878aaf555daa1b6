/*
 * Comment click handler for the captured post. It first records the post id as selected, then asks
 * the view model to fetch that post's comments, and finally sets the flag that shows the comment
 * sheet.
 */
package com.example.agora.ui

import androidx.compose.runtime.MutableState
import com.example.agora.model.Post
import com.example.agora.viewmodel.FeedViewModel

class OnCommentClick(
    private val post: Post,
    private val viewModel: FeedViewModel,
    private val selectedPostId: MutableState<String?>,
    private val showCommentSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedPostId.value = post.id
        viewModel.fetchCommentsForPost(post.id)
        showCommentSheet.value = true
    }
}
