package com.example.agora.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A profile without a handle is incomplete. */
@Serializable
data class Profile(
    val id: String,
    val handle: String = "",
    @SerialName("first_name") val firstName: String? = null,
    @SerialName("last_name") val lastName: String? = null,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    @SerialName("active_session_id") val activeSessionId: String? = null
)
