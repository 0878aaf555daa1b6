/*
 * Body sent to insert a comment; it carries no id or created_at.
 */
package com.example.agora.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommentInsertRequest(
    @SerialName("post_id") val postId: String,
    @SerialName("user_id") val userId: String,
    val content: String
)
