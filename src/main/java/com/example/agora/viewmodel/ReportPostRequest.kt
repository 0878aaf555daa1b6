package com.example.agora.viewmodel

import com.example.agora.data.supabaseClient

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.result.PostgrestResult

// Inserts a report into Supabase
suspend fun reportPostRequest(reportData: Map<String, String>): PostgrestResult {
        // Map keys become column names; the single-element list inserts one report row.
        return supabaseClient.from("reports").insert(listOf(reportData))
   }
