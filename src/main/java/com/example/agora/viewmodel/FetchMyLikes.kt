package com.example.agora.viewmodel

import com.example.agora.data.supabaseClient
import com.example.agora.model.PostLike

import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.from

// Fetches the user's PostLikes from Supabase
suspend fun fetchMyLikes(user: UserInfo): List<PostLike> = supabaseClient.from("post_likes").select{
        filter {
            // Only rows for this user's id are returned; an empty list means no likes.
            eq("user_id", user.id)
        }
    }.decodeList<PostLike>()
