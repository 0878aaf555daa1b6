package com.example.agora

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.example.agora.viewmodel.AuthViewModel
import com.example.agora.viewmodel.FeedViewModel
import com.example.agora.viewmodel.deletePostQuery
import com.example.agora.viewmodel.editPostQuery
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.realtime.broadcast
import io.github.jan.supabase.realtime.channel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The view models against the stand-in: rules and error paths that the screen tests do not reach. */
@RunWith(RobolectricTestRunner::class)
class ViewModelRulesTest {
    private val store = ViewModelStore()
    /**
     * Both are lazy, so they are only created when a test first uses them, after setUp has reset
     * the server and session. They share the store, so tearDown clears both.
     */
    private val auth by lazy { ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[AuthViewModel::class.java] }
    private val feed by lazy { ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[FeedViewModel::class.java] }

    @Before
    fun setUp() = StandIn.reset()

    @After
    fun tearDown() = store.clear()

    private fun activeSessionId() = StandIn.text("profiles", "u1", "active_session_id")

    /** Signs in as alice and waits until this device has claimed the account. */
    private fun signInAlice() {
        auth.signIn("alice@example.com", "alice-pass")
        // An empty id means the claim has not happened yet. The row must match as well, or a later
        // takeover check could run before this device's claim reaches the server.
        waitUntil { auth.localSessionId.isNotEmpty() && activeSessionId() == auth.localSessionId }
    }

    /**
     * Both values are checked: the flag shows the logout came from a takeover, and the null user
     * shows the session is gone.
     */
    private fun waitForAutomaticLogout() = waitUntil { auth.loggedOutElsewhere.value && auth.userState.value == null }

    @Test
    fun anotherDevicesBroadcastLogsOut() {
        signInAlice()
        val claimed = auth.localSessionId
        runBlocking {
            val channel = otherDevice().channel("session-u1")
            channel.subscribe(blockUntilSubscribed = true)
            // The other device subscribes before broadcasting, because a send on an unjoined topic
            // is not relayed. The payload names a session id other than alice's.
            channel.broadcast("session_conflict", buildJsonObject { put("session_id", JsonPrimitive("other-device")) })
        }
        waitForAutomaticLogout()
        // The row still holds this device's id, so the poll had nothing to act on.
        assertEquals(claimed, activeSessionId())
    }

    @Test
    fun anotherDevicesProfileUpdateLogsOutBeforeThePoll() {
        signInAlice()
        val start = System.currentTimeMillis()
        runBlocking {
            otherDevice().from("profiles").update(mapOf("active_session_id" to "other-device")) { filter { eq("id", "u1") } }
        }
        waitForAutomaticLogout()
        // The logout must arrive within 2.5 seconds. The test name sets this bound to pass only if
        // the Realtime update caused the logout, not the poll.
        assertTrue(System.currentTimeMillis() - start < 2500)
    }

    @Test
    fun pollLogsOutWhenRealtimeIsSilent() {
        signInAlice()
        // StandIn.set changes the row without any Realtime push, so only polling can notice the
        // takeover.
        StandIn.set("profiles", "u1", "active_session_id", JsonPrimitive("other-device"))
        waitForAutomaticLogout()
    }

    @Test
    fun likingTwiceUnlikes() {
        signInAlice()
        feed.toggleLike("p2")
        waitUntil { StandIn.text("posts", "p2", "likes_count") == "1" }
        feed.toggleLike("p2")
        // The second toggle must both bring the count back to zero and empty the local liked set.
        waitUntil { StandIn.text("posts", "p2", "likes_count") == "0" && feed.likedPostIds.value.isEmpty() }
        // The like row itself must be deleted, not just the count lowered.
        assertTrue(StandIn.server.tables.getValue("post_likes").isEmpty())
    }

    @Test
    fun editingDownToNoImageClearsTheImages() {
        signInAlice()
        // Gives the post one stored image first, so that editing with empty lists must write an
        // empty array and not just skip the column.
        StandIn.set("posts", "p1", "image_urls", JsonArray(listOf(JsonPrimitive("http://127.0.0.1/a.jpg"))))
        feed.editPost(ApplicationProvider.getApplicationContext(), "p1", "no images now", emptyList(), emptyList())
        waitUntil { StandIn.text("posts", "p1", "content") == "no images now" }
        assertEquals(JsonArray(emptyList()), StandIn.row("posts", "p1")["image_urls"])
    }

    @Test
    fun editingOrDeletingAnotherUsersPostChangesNothing() {
        // No sign-in here: the query functions are called directly, with u1 as the owner and p2,
        // which by the test name belongs to another user.
        val before = StandIn.row("posts", "p2")
        runBlocking {
            editPostQuery("taken over", emptyList(), "p2", "u1")
            deletePostQuery("p2", "u1")
        }
        // The whole row is compared, so both a changed field and a deleted row would fail the
        // test.
        assertEquals(before, StandIn.row("posts", "p2"))
    }
}
