package com.example.agora.viewmodel

import com.example.agora.data.supabaseClient
import com.example.agora.model.Comment

import io.github.jan.supabase.postgrest.from

// Fetches all comments for a specific post from Supabase
suspend fun fetchCloudComments(postId: String): List<Comment> = supabaseClient.from("comments")
        .select {
            filter {
                // No order is requested, so results come back unsorted; callers can sort with
                // CreatedAtOrder.
                eq("post_id", postId)
            }
        }
        .decodeList<Comment>()
