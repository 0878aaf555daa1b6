/*
 * Maps auth status changes onto view-model state. Sign-in publishes the user, starts conflict
 * listening if needed and checks profile completeness, sign-out clears the user, and every other
 * status only resets the checking flag.
 */
package com.example.agora.viewmodel

import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for auth session status changes to manage UI lifecycle events and sync.
 */
internal class SessionStatusCollector(private val viewModel: AuthViewModel) : FlowCollector<SessionStatus> {
    override suspend fun emit(value: SessionStatus) {
        when (value) {
            is SessionStatus.Authenticated -> {
                val session = value.session
                val user = session.user
                viewModel._userState.value = user
                // If the user is null, only the null user state is published.
                user?.id?.let { id ->
                    if (viewModel.activeSessionChannel == null || viewModel.localSessionId.isBlank()) {
                        viewModel.listenForSessionConflicts(id)
                    }
                    // The completeness check runs on every Authenticated emission that has a user
                    // id.
                    viewModel.verifyProfileCompleteness(id)
                }
            }
            is SessionStatus.NotAuthenticated -> {
                viewModel._userState.value = null
                viewModel._isCheckingProfileCompleteness.value = false
            }
            else -> {
                // Statuses other than these two still clear the checking flag.
                viewModel._isCheckingProfileCompleteness.value = false
            }
        }
    }
}
