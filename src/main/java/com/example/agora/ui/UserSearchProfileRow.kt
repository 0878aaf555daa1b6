package com.example.agora.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.agora.model.Profile

/**
 * Renders a single profile row in the search results.
 *
 * @param profile The profile to display.
 * @param fullName The full name of the profile.
 * @param primaryColor The color used to highlight matches of the search query.
 * @param handleText The handle text of the profile.
 * @param searchQuery The search query.
 */
@Composable
fun UserSearchProfileRow(
    profile: Profile,
    fullName: String,
    primaryColor: Color,
    handleText: String,
    searchQuery: MutableState<String>
) {
    // Render the profile row
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Avatar image, or an icon when there is none
        Box(
            modifier =
                Modifier.size(48.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            // Only a null URL falls back to the icon; any non-null string, even a blank one, is
            // handed to the image loader.
            if (profile.avatarUrl != null) {
                // Crop fills the 48 dp circle clipped by the parent Box without leaving empty
                // bands.
                AsyncImage(
                    model = profile.avatarUrl,
                    contentDescription = "Avatar",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // The icon is decorative, so no content description is given.
                Icon(
                    Icons.Default.Person, // Default icon
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }

        // Fixed gap between the 48 dp avatar and the text column.
        Spacer(modifier = Modifier.width(14.dp))

        // Name and handle
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Reading searchQuery.value here makes this row recompose whenever the query changes,
            // so highlights stay current.
            Text(
                text = highlightQuery(fullName, searchQuery.value, primaryColor),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // Highlights the same query in the handle, with a smaller font and muted colour than
            // the name.
            Text(
                text = highlightQuery(handleText, searchQuery.value, primaryColor),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp
            )
        }
    }
}
