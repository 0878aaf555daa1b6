/*
 * Writes new content and image URLs to one post row in Supabase.
 */
package com.example.agora.viewmodel

import com.example.agora.data.supabaseClient
import io.github.jan.supabase.postgrest.from

suspend fun editPostQuery(newContent: String, finalUrls: List<String>, postId: String, userId: String) =
    supabaseClient.from("posts").update(
        PostUpdateRequest(
            newContent,
            finalUrls,
        )
    ) {
        filter {
            eq("id", postId)
            // A userId that doesn't own the post matches no row, so nothing changes.
            eq("user_id", userId)
        }
    }
