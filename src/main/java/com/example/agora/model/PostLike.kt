/*
 * One like, pairing a user id with a post id.
 */
package com.example.agora.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostLike(
    @SerialName("user_id") val userId: String,
    @SerialName("post_id") val postId: String
)
