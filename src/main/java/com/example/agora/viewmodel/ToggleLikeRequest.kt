/*
 * Flips a user's like on a post in post_likes, deleting the matching row if liked, otherwise
 * inserting one.
 */
package com.example.agora.viewmodel

import com.example.agora.data.supabaseClient
import com.example.agora.model.PostLike
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.result.PostgrestResult

suspend fun toggleLikeRequest(wasLiked: Boolean, currentUserId: String, postId: String): PostgrestResult {
    return if (wasLiked) {
        supabaseClient.from("post_likes").delete {
            // Both conditions apply together, so only this user's like on this post is removed.
            filter {
                eq("user_id", currentUserId)
                eq("post_id", postId)
            }
        }
    } else {
        supabaseClient.from("post_likes").insert(PostLike(currentUserId, postId))
    }
}
