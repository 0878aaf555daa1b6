/*
 * Waits 800 milliseconds, then animates the list back to its first item; if cancelled during the
 * wait, no scroll happens.
 */
package com.example.agora.ui

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

suspend fun scrollFeedToTop(listState: LazyListState) {
    delay(800.milliseconds)
    listState.animateScrollToItem(0)
}
