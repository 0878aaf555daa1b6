package com.example.agora.data

import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.serializer.KotlinXSerializer
import io.github.jan.supabase.storage.Storage
import kotlinx.serialization.json.Json

// URL and key come from the system properties supabase.url and supabase.key.
val supabaseClient = createSupabaseClient(
    supabaseUrl = System.getProperty("supabase.url", "http://127.0.0.1:54321"),
    supabaseKey = System.getProperty("supabase.key", "anon")
) {
    // Encode defaults, so PostUpdateRequest(content, emptyList()) still clears image_urls; a null
    // column decodes to its field's default.
    defaultSerializer = KotlinXSerializer(Json { ignoreUnknownKeys = true; encodeDefaults = true; coerceInputValues = true })
    install(Postgrest)
    install(Auth)
    install(Realtime)
    install(Storage)
}
