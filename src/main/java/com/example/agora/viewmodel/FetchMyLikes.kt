package com.example.agora.viewmodel

import com.example.agora.data.supabaseClient
import com.example.agora.model.PostLike

import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.from

// SUSPEND FUNCTION: FETCHES POSTLIKES FOR THE USER FROM SUPABASE
suspend fun fetchMyLikes(user: UserInfo): List<PostLike> = supabaseClient.from("post_likes").select{
        filter {
            // ONLY ROWS FOR THIS USER'S ID ARE RETURNED; AN EMPTY LIST MEANS NO LIKES.
            eq("user_id", user.id)
        }
    }.decodeList<PostLike>()
