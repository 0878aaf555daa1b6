/*
 * Invokes the success callback once and does no suspending work itself.
 */
package com.example.agora.viewmodel

internal suspend fun addPostSuccess(onSuccess: () -> Unit) {
    onSuccess()
}
