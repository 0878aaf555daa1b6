package com.example.agora.viewmodel

import com.example.agora.data.supabaseClient

import io.github.jan.supabase.realtime.realtime

// Connect to Supabase realtime
suspend fun connectRealtime() {
    // Realtime flows deliver changes only while this socket is connected.
    supabaseClient.realtime.connect()
}
