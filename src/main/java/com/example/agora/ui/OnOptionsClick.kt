/*
 * Options click handler that stores the captured post in the shared options state.
 */
package com.example.agora.ui

import androidx.compose.runtime.MutableState
import com.example.agora.model.Post

class OnOptionsClick(
    private val post: Post,
    private val optionsPost: MutableState<Post?>
) : () -> Unit {
    override fun invoke() {
        optionsPost.value = post
    }
}
