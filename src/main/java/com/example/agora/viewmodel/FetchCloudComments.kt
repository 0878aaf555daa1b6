package com.example.agora.viewmodel

import com.example.agora.data.supabaseClient
import com.example.agora.model.Comment

import io.github.jan.supabase.postgrest.from

// SUSPEND FUNCTION: FETCHES ALL COMMENTS FOR A SPECIFIC POST FROM SUPABASE
suspend fun fetchCloudComments(postId: String): List<Comment> = supabaseClient.from("comments")
        .select {
            filter {
                // NO ORDER IS REQUESTED, SO RESULTS COME BACK UNSORTED; CALLERS CAN SORT WITH
                // CREATEDATORDER.
                eq("post_id", postId)
            }
        }
        .decodeList<Comment>()
