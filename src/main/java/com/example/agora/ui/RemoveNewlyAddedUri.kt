/*
 * Removes the first occurrence of its Uri by assigning a new list, so observers of the state see
 * the change.
 */
package com.example.agora.ui

import android.net.Uri
import androidx.compose.runtime.MutableState

class RemoveNewlyAddedUri(
    private val uri: Uri,
    private val newlyAddedUris: MutableState<List<Uri>>
) : () -> Unit {
    override fun invoke() {
        newlyAddedUris.value = newlyAddedUris.value - uri
    }
}
