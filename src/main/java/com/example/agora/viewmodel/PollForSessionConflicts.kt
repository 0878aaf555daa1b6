package com.example.agora.viewmodel

import com.example.agora.data.supabaseClient
import com.example.agora.model.Profile
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Backup polling mechanism to detect session conflicts periodically if real-time messages fail or lag.
 */
internal suspend fun AuthViewModel.pollForSessionConflicts(scope: CoroutineScope, userId: String) {
    // Exits once the scope is cancelled, checked only between polls.
    while (scope.isActive) {
        // The delay comes first, so the first query runs three seconds after start.
        delay(3000) // poll every 3 seconds
        try {
            val serverProfile = supabaseClient.from("profiles").select {
                filter {
                    eq("id", userId)
                }
            }.decodeList<Profile>().firstOrNull()
            
            // No matching row gives a null id, which never counts as a conflict.
            val serverActiveId = serverProfile?.activeSessionId
            if (!serverActiveId.isNullOrEmpty() && localSessionId.isNotEmpty() && serverActiveId != localSessionId) {
                triggerAutomaticLogout()
                // Stops after one logout so it is not triggered again.
                break
            }
        } catch (e: Exception) {
            // Ignore network hiccups silently during poll
        }
    }
}
