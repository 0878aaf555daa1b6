/*
 * Serializable post-creation payload; userId and imageUrls serialize as user_id and image_urls,
 * with images defaulting to empty.
 */
package com.example.agora.viewmodel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostInsertRequest(
    @SerialName("user_id") val userId: String,
    val content: String,
    @SerialName("image_urls") val imageUrls: List<String> = emptyList()
)
