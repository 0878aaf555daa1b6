/*
 * Turns pinch and drag gestures into a zoom factor and pan offset, both held in states owned by
 * the caller. Scale is clamped to 1–5. While zoomed in, the offset is clamped so the content's
 * edges stay inside the view. At scale 1 the offset resets to zero.
 */
package com.example.agora.ui

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectFeedZoomAndPan(
    scale: MutableFloatState,
    offset: MutableState<Offset>
) {
    detectTransformGestures { _, pan, zoom, _ ->
        val newScale = (scale.floatValue * zoom).coerceIn(1f, 5f)
        scale.floatValue = newScale
        if (newScale > 1f) {
            // Keep the zoomed content from being panned past its edges
            val maxX = size.width * (newScale - 1f) / 2f
            val maxY = size.height * (newScale - 1f) / 2f
            offset.value = Offset(
                x = (offset.value.x + pan.x * newScale).coerceIn(-maxX, maxX),
                y = (offset.value.y + pan.y * newScale).coerceIn(-maxY, maxY)
            )
        } else {
            offset.value = Offset.Zero
        }
    }
}
