/*
 * Serializable post-edit payload; image URLs are sent as image_urls and default to an empty list.
 */
package com.example.agora.viewmodel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostUpdateRequest(
    val content: String,
    @SerialName("image_urls")
    val imageUrls: List<String> = emptyList()
)
