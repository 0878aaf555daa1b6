/*
 * Loads the profiles rows whose id is in the given list and decodes them into Profile objects.
 */
package com.example.agora.viewmodel

import com.example.agora.data.supabaseClient
import com.example.agora.model.Profile
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns

suspend fun fetchAuthorProfiles(userIds: List<String>): List<Profile> =
    supabaseClient.from("profiles")
        .select(Columns.ALL) {
            filter {
                // Ids with no matching row add nothing to the result.
                isIn("id", userIds)
            }
        }
        .decodeList()
