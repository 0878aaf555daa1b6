/*
 * Inserts one comment row for a post and user into the Supabase "comments" table and returns the
 * raw Postgrest result rather than decoded rows.
 */
package com.example.agora.viewmodel

import com.example.agora.data.supabaseClient
import com.example.agora.model.CommentInsertRequest
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.result.PostgrestResult

internal suspend fun addCommentInsert(postId: String, userId: String, content: String): PostgrestResult {
    val commentRequest = CommentInsertRequest(
        postId,
        userId,
        content
    )
    return supabaseClient.from("comments").insert(commentRequest)
}
