package com.example.agora.utils

import kotlinx.serialization.Serializable

// --- API Response Models ---
@Serializable
data class DisifyResponse(
    val format: Boolean,
    val domain: String? = null,
    val disposable: Boolean,
    val dns: Boolean
)
