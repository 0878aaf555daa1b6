package com.example.agora.viewmodel

import com.example.agora.data.supabaseClient
import com.example.agora.model.Profile

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns

// Perform search using PostgREST ilike filters on multiple columns and return the matching profiles
suspend fun searchProfiles(query: String): List<Profile> {
    return supabaseClient.from("profiles").select(Columns.ALL) {
        filter {
            // A match in any one column is enough. ilike ignores case, and the surrounding % let
            // the query match anywhere in the text.
            or {
                ilike("first_name", "%${query}%")
                ilike("last_name", "%${query}%")
                ilike("handle", "%${query}%")
            }
        }
    }.decodeList<Profile>()
}
