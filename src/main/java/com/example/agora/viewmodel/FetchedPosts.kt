package com.example.agora.viewmodel

import com.example.agora.data.supabaseClient
import com.example.agora.model.Post

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order

// SUSPEND FUNCTION: FETCHES ALL POSTS FROM SUPABASE IN DESC ORDER
suspend fun fetchedPosts(): List<Post> = supabaseClient.from("posts")
    .select(
        columns = Columns.raw("*, profiles!fk_posts_user_id(*)")
    ) {
        // NEWEST POSTS COME FIRST; EACH ROW ALSO EMBEDS ITS AUTHOR PROFILE THROUGH
        // FK_POSTS_USER_ID.
        order("created_at", Order.DESCENDING)
    }.decodeList<Post>()
