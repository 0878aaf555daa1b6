package com.example.agora.viewmodel

import com.example.agora.data.supabaseClient

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.result.PostgrestResult

// SUSPEND FUNCTION: INSERTS A REPORT INTO SUPABASE
suspend fun reportPostRequest(reportData: Map<String, String>): PostgrestResult {
        // MAP KEYS BECOME COLUMN NAMES; THE SINGLE-ELEMENT LIST INSERTS ONE REPORT ROW.
        return supabaseClient.from("reports").insert(listOf(reportData))
   }
