package com.example.agora.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.agora.data.supabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.realtime.RealtimeChannel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AuthViewModel : ViewModel() {

    private fun signOut(previousJob: Job?, previousChannel: RealtimeChannel?) {
        viewModelScope.launch {
            try {

                // Cancelled before the channel is unsubscribed; either argument may be null.
                previousJob?.cancel()


                if (previousChannel != null) {
                    try {
                        previousChannel.unsubscribe()
                    } catch (e: Exception) {
                        // A failed unsubscribe must not prevent signing out
                    }
                }
                // Reached even when unsubscribe throws; a signOut failure is only printed below,
                // so callers get no error.
                supabaseClient.auth.signOut()

            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
