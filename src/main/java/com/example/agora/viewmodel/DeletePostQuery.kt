/*
 * Deletes the posts row whose id is postId and whose user_id is userId; both filters must match.
 */
package com.example.agora.viewmodel

import com.example.agora.data.supabaseClient
import io.github.jan.supabase.postgrest.from

suspend fun deletePostQuery(postId: String, userId: String) =
    supabaseClient.from("posts").delete {
        filter {
            eq("id", postId)
            eq("user_id", userId)
        }
    }
