/*
 * Uploads an image from a content Uri to the post_images storage bucket and returns its public
 * URL.
 */
package com.example.agora.viewmodel

import android.content.Context
import android.net.Uri
import com.example.agora.data.supabaseClient
import io.github.jan.supabase.storage.storage
import java.util.UUID

suspend fun uploadPostImage(appContext: Context, uri: Uri): String? {
    // Returns null when the Uri's stream can't be opened.
    val bytes = appContext.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
    val fileName = "${UUID.randomUUID()}.jpg"
    val bucket = supabaseClient.storage.from("post_images")
    bucket.upload(fileName, bytes)
    return bucket.publicUrl(fileName)
}
