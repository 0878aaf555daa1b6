package com.example.agora.viewmodel

import com.example.agora.data.supabaseClient

import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Connect to Supabase realtime
suspend fun connectRealtime() {
    // Realtime flows deliver changes only while this socket is connected.
    supabaseClient.realtime.connect()
}

// Leaves and forgets a channel that outlives its view model, so that the next one can join it again.
internal fun removeChannelLater(channel: RealtimeChannel) {
    CoroutineScope(Dispatchers.IO).launch { supabaseClient.realtime.removeChannel(channel) }
}
