/*
 * Image click handler that stores the tapped URL as the expanded image.
 */
package com.example.agora.ui

import androidx.compose.runtime.MutableState

class OnImageClick(
    private val expandedImageUrl: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(url: String) {
        expandedImageUrl.value = url
    }
}
