/*
 * Removes the first occurrence of its URL from the kept list by assigning a new list.
 */
package com.example.agora.ui

import androidx.compose.runtime.MutableState

class RemoveKeptUrl(
    private val url: String,
    private val keptUrls: MutableState<List<String>>
) : () -> Unit {
    override fun invoke() {
        keptUrls.value = keptUrls.value - url
    }
}
