/*
 * Uploads a picked image to the post_images storage bucket under a random name and returns its
 * public URL.
 */
package com.example.agora.viewmodel

import android.content.Context
import android.net.Uri
import com.example.agora.data.supabaseClient
import io.github.jan.supabase.storage.storage
import java.util.UUID

internal suspend fun addPostPublicUrl(appContext: Context, uri: Uri): String? {
    // Returns null without uploading when the content resolver yields no stream for the URI.
    val bytes = appContext.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        ?: return null
    val fileName = "${UUID.randomUUID()}.jpg"
    supabaseClient.storage.from("post_images").upload(fileName, bytes)
    return supabaseClient.storage.from("post_images").publicUrl(fileName)
}
