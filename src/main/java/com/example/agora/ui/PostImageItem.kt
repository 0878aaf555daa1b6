/*
 * Shows one post image in a lazy list row, loaded asynchronously by Coil, cropped, rounded and
 * clickable. The URL comes from items at index, but the width fraction depends on post.imageUrls,
 * so the two lists should agree.
 */
package com.example.agora.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.example.agora.model.Post

// A single image entry of a post's image list; takes the full width when the post has only one image.
@Composable
fun LazyItemScope.PostImageItem(
    items: List<String>,
    index: Int,
    post: Post,
    onImageClicked: (String) -> Unit
) {
    // Throws IndexOutOfBoundsException if index is outside items.
    val url = items[index]

    // A post with one image spans the parent's full width; with three it takes 0.88 of it. Height
    // is capped at 340dp, Crop fills those bounds, and a click passes the same URL back.
    AsyncImage(
        model = url,
        contentDescription = "Post Image",
        modifier = Modifier
            .fillParentMaxWidth(
                if (post.imageUrls.size == 1) 1f else 0.88f
            )
            .heightIn(max = 340.dp)
            .clip(RoundedCornerShape(22.dp))
            .clickable { onImageClicked(url) },
        contentScale = ContentScale.Crop
    )
}
