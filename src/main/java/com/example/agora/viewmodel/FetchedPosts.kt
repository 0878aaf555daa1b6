package com.example.agora.viewmodel

import com.example.agora.data.supabaseClient
import com.example.agora.model.Post

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order

// Fetches all posts from Supabase in descending order
suspend fun fetchedPosts(): List<Post> = supabaseClient.from("posts")
    .select(
        columns = Columns.raw("*, profiles!fk_posts_user_id(*)")
    ) {
        // Newest posts come first; each row also embeds its author profile through
        // fk_posts_user_id.
        order("created_at", Order.DESCENDING)
    }.decodeList<Post>()
