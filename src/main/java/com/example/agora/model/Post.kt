/*
 * Serializable post row with its counters and the author's profile embedded under profiles. Every
 * field but id and user_id has a default, so a partial row still decodes.
 */
package com.example.agora.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Post(
    val id: String,
    @SerialName("user_id") val userId: String,
    val content: String = "",
    @SerialName("image_urls") val imageUrls: List<String> = emptyList(),
    @SerialName("created_at") val createdAt: String = "",
    @SerialName("likes_count") val likesCount: Int = 0,
    @SerialName("comments_count") val commentsCount: Int = 0,
    // The author, embedded through profiles!fk_posts_user_id
    @SerialName("profiles") val profile: Profile? = null
)
