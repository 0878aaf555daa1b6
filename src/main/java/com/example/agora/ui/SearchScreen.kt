/*
 * Searches profiles as the user types and lists each result as a clickable row that opens that
 * user's profile. Each row receives the full name, the highlight colour, the handle and the live
 * query state.
 */
package com.example.agora.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.example.agora.model.Profile
import com.example.agora.viewmodel.FeedViewModel

/**
 * Joins the non-null first and last names with one space; if both are null the result is an empty
 * string.
 */
internal fun fullName(profile: Profile) = listOfNotNull(profile.firstName, profile.lastName).joinToString(" ")

@Composable
fun SearchScreen(feed: FeedViewModel, onUserClick: (String) -> Unit) {
    val searchQuery = remember { mutableStateOf("") }
    val results by feed.searchResults.collectAsState()
    Column {
        OutlinedTextField(searchQuery.value, {
            searchQuery.value = it
            // A search starts on every keystroke, including when the field is emptied.
            feed.search(it)
        }, label = { Text("Search users") })
        results.forEach { profile ->
            Box(Modifier.clickable(onClick = ProfileClickAction(onUserClick, profile))) {
                UserSearchProfileRow(profile, fullName(profile), MaterialTheme.colorScheme.primary,
                    "@${profile.handle}", searchQuery)
            }
        }
    }
}
