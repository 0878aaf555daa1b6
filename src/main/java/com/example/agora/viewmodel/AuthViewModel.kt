/*
 * Keeps the UI's sign-in state in read-only state flows backed by mutable flows, and runs sign-in,
 * sign-out, profile completeness checks and single-device session enforcement through the Supabase
 * client. The init block feeds the client's session status into a collector that is given this
 * view model. listenForSessionConflicts makes a random session id and subscribes a realtime
 * channel for the user. It starts polling and the broadcast and profile update listeners, then
 * writes the id to the profile row and broadcasts it. signOut clears the fields at once and hands
 * the old job and channel to a coroutine that cancels, unsubscribes and signs out.
 */
package com.example.agora.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.agora.data.supabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.broadcast
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class AuthViewModel : ViewModel() {
    /**
     * Internal rather than private, so other code in the module can write it, while the UI only
     * sees userState.
     */
    internal val _userState = MutableStateFlow<UserInfo?>(null)
    val userState = _userState.asStateFlow()
    internal val _isCheckingProfileCompleteness = MutableStateFlow(false)
    val isCheckingProfileCompleteness = _isCheckingProfileCompleteness.asStateFlow()
    private val _isProfileComplete = MutableStateFlow(false)
    val isProfileComplete = _isProfileComplete.asStateFlow()
    private val _signInError = MutableStateFlow<String?>(null)
    val signInError = _signInError.asStateFlow()
    private val _loggedOutElsewhere = MutableStateFlow(false)
    val loggedOutElsewhere = _loggedOutElsewhere.asStateFlow()

    /** This device's session id, written to the profile's active_session_id. */
    var localSessionId = ""
    /**
     * The channel from the latest listenForSessionConflicts call, or null after signOut.
     */
    var activeSessionChannel: RealtimeChannel? = null
    /**
     * Parent of the polling and listener coroutines, so cancelling it also cancels those children.
     */
    private var sessionJob: Job? = null

    init {
        // Collects for the view model's whole life, because viewModelScope is cancelled only when
        // the model is cleared.
        viewModelScope.launch { supabaseClient.auth.sessionStatus.collect(SessionStatusCollector(this@AuthViewModel)) }
    }

    fun signIn(email: String, password: String) {
        // Both flags are reset before each attempt, so a new attempt shows no stale error or
        // logged-out notice.
        _signInError.value = null
        _loggedOutElsewhere.value = false
        viewModelScope.launch {
            try {
                supabaseClient.auth.signInWith(Email) {
                    this.email = email
                    this.password = password
                }
            } catch (e: Exception) {
                // The exception message may be null, so a failed sign-in can leave signInError
                // null.
                _signInError.value = e.message
            }
        }
    }

    fun signOut() {
        // The current job and channel are passed before the fields are cleared, so cleanup still
        // reaches them even if a new listener call sets fresh values meanwhile.
        signOut(sessionJob, activeSessionChannel)
        sessionJob = null
        activeSessionChannel = null
        localSessionId = ""
    }

    override fun onCleared() {
        // Coroutines in viewModelScope no longer run once the model is cleared, so cleanup here
        // cannot go through signOut's launch.
        activeSessionChannel?.let(::removeChannelLater)
    }

    fun triggerAutomaticLogout() {
        // Set before signing out, and signOut leaves it alone, so it stays true until the next
        // signIn.
        _loggedOutElsewhere.value = true
        signOut()
    }

    fun verifyProfileCompleteness(userId: String) {
        _isCheckingProfileCompleteness.value = true
        viewModelScope.launch {
            try {
                val profile = fetchAuthorProfiles(listOf(userId)).firstOrNull()
                // A missing profile or a blank handle such as "  " gives false, and only a
                // non-blank handle gives true.
                _isProfileComplete.value = !profile?.handle.isNullOrBlank()
            } catch (e: Exception) {
                // On failure isProfileComplete keeps its previous value, and finally always ends
                // the checking state.
                e.printStackTrace()
            } finally {
                _isCheckingProfileCompleteness.value = false
            }
        }
    }

    /** Claims the account for this device and logs out when another device claims it. */
    fun listenForSessionConflicts(userId: String) {
        sessionJob?.cancel()
        // A fresh id on each call lets this device tell its own claim apart from another device's.
        val sessionId = UUID.randomUUID().toString()
        localSessionId = sessionId
        val channel = supabaseClient.channel("session-$userId")
        activeSessionChannel = channel
        sessionJob = viewModelScope.launch {
            try {
                // Both flows are set up before subscribe, since the realtime library registers
                // postgres change listeners when it joins the channel.
                val broadcasts = channel.broadcastFlow("session_conflict")
                val updates = channel.postgresChangeFlow<PostgresAction.Update>("public") {
                    table = "profiles"
                    filter("id", FilterOperator.EQ, userId)
                }
                channel.subscribe(blockUntilSubscribed = true)
                // The polling job is handed to both listeners.
                val pollingJob = launch { pollForSessionConflicts(this, userId) }
                launch { collectSessionConflictBroadcasts(broadcasts, pollingJob) }
                launch { updates.collect(PostgresUpdateConflictCollector(this@AuthViewModel, pollingJob)) }
                // The write and broadcast come only after the channel is subscribed and the
                // listeners are started.
                supabaseClient.from("profiles").update(mapOf("active_session_id" to sessionId)) {
                    filter { eq("id", userId) }
                }
                channel.broadcast("session_conflict", buildJsonObject { put("session_id", JsonPrimitive(sessionId)) })
            } catch (e: Exception) {
                // Failures are only logged, and localSessionId and activeSessionChannel stay set.
                e.printStackTrace()
            }
        }
    }

    private fun signOut(previousJob: Job?, previousChannel: RealtimeChannel?) {
        viewModelScope.launch {
            try {

                previousJob?.cancel()


                if (previousChannel != null) {
                    try {
                        previousChannel.unsubscribe()
                    } catch (e: Exception) {
                        // A failed unsubscribe must not prevent signing out
                    }
                }
                // Runs whether or not there was a channel or the unsubscribe failed.
                supabaseClient.auth.signOut()

            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
