/*
 * Inserts a post row holding the content and image URLs, then decodes the returned rows as Post
 * values.
 */
package com.example.agora.viewmodel

import com.example.agora.data.supabaseClient
import com.example.agora.model.Post
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns

internal suspend fun addPostInsertedPosts(
    userId: String,
    content: String,
    uploadedUrls: List<String>
): List<Post> {
    return supabaseClient.from("posts")
        .insert(
            value = PostInsertRequest(
                userId,
                content,
                uploadedUrls
            )
        ) {
            // Returns the inserted row with all columns and its profile joined through
            // fk_posts_user_id.
            select(columns = Columns.raw("*, profiles!fk_posts_user_id(*)"))
        }
        .decodeList<Post>()
}
