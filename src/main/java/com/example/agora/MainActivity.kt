/*
 * Starts the app and renders one of four states from the auth flows: a spinner while the profile
 * is checked, sign-in, an incomplete-profile notice, or the home screen. The home screen keeps its
 * current destination in local state and switches between the feed, the search and one user's
 * profile. Back returns from search or a profile to the feed. Both view models are created once
 * per activity and passed down to every screen.
 */
package com.example.agora

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import com.example.agora.ui.FeedScreen
import com.example.agora.ui.SearchScreen
import com.example.agora.ui.theme.AgoraTheme
import com.example.agora.viewmodel.AuthViewModel
import com.example.agora.viewmodel.FeedViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both view models come from the activity's ViewModelProvider, so they outlive
        // configuration changes. Tests fetch the same FeedViewModel instance through
        // ViewModelProvider(rule.activity).
        val authViewModel = ViewModelProvider(this)[AuthViewModel::class.java]
        val feedViewModel = ViewModelProvider(this)[FeedViewModel::class.java]
        setContent {
            AgoraTheme {
                Surface(Modifier.fillMaxSize()) { AgoraApp(authViewModel, feedViewModel) }
            }
        }
    }
}

@Composable
private fun AgoraApp(auth: AuthViewModel, feed: FeedViewModel) {
    val user by auth.userState.collectAsState()
    val checking by auth.isCheckingProfileCompleteness.collectAsState()
    val complete by auth.isProfileComplete.collectAsState()
    val loggedOutElsewhere by auth.loggedOutElsewhere.collectAsState()
    Column {
        // The notice sits above the when, so it stays visible on the sign-in screen that follows a
        // forced sign-out.
        if (loggedOutElsewhere) Text("You were signed out: your account signed in on another device.")
        val userId = user?.id
        // Order matters here. Checking wins over everything, so the spinner shows even before a
        // user is known, and a user with an incomplete profile never reaches HomeScreen.
        when {
            checking -> CircularProgressIndicator()
            userId == null -> SignInScreen(auth)
            !complete -> {
                Text("Your profile is incomplete: it has no handle yet.")
                Button(auth::signOut) { Text("Sign out") }
            }
            else -> HomeScreen(auth, feed, userId)
        }
    }
}

@Composable
private fun SignInScreen(auth: AuthViewModel) {
    // Plain remember keeps the typed text across recompositions only, not across a configuration
    // change.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    val error by auth.signInError.collectAsState()
    Column(Modifier.padding(16.dp)) {
        OutlinedTextField(email, { email = it }, label = { Text("Email") })
        OutlinedTextField(password, { password = it }, label = { Text("Password") },
            visualTransformation = PasswordVisualTransformation())
        Button({ auth.signIn(email, password) }) { Text("Sign in") }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

private const val SEARCH = "search"

/** The feed, the search (SEARCH) or a profile (a user id) as destination; back returns to the feed. */
@Composable
private fun HomeScreen(auth: AuthViewModel, feed: FeedViewModel, userId: String) {
    var destination by remember { mutableStateOf<String?>(null) }
    // The handler is enabled only away from the feed. Back from search or a profile returns to the
    // feed, and back on the feed is left to the activity.
    BackHandler(destination != null) { destination = null }
    Column {
        Row {
            TextButton({ destination = null }) { Text("Feed") }
            TextButton({ destination = SEARCH }) { Text("Search") }
            TextButton(auth::signOut) { Text("Sign out") }
        }
        // A profile destination is the user id itself, passed to FeedScreen as profileId, and null
        // shows the full feed. Feed and profile share this one call site.
        when (val shown = destination) {
            SEARCH -> SearchScreen(feed) { destination = it }
            else -> FeedScreen(feed, userId, shown) { destination = it }
        }
    }
}
