/*
 * Drives MainActivity under Robolectric through its Compose semantics tree, with one test per user
 * job. The jobs cover sign-in, feed order and refresh, text expansion, the image viewer, likes and
 * comments. They also cover posting, editing, deleting, reporting, profiles, search, live changes
 * and both kinds of sign-out. StandIn's tables are read or changed directly to set up data and
 * check results, and otherDevice() acts as a second client. Helpers match text by substring, poll
 * with waitFor and answer the image picker with a registered content URI.
 */
package com.example.agora

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.text.TextLayoutResult
import androidx.lifecycle.ViewModelProvider
import androidx.test.espresso.Espresso
import com.example.agora.model.CommentInsertRequest
import com.example.agora.viewmodel.FeedViewModel
import com.example.agora.viewmodel.PostInsertRequest
import io.github.jan.supabase.postgrest.from
import java.io.ByteArrayInputStream
import java.net.URL
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** One test a job, each through MainActivity against the stand-in, as a user acts. */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    init {
        // JUnit builds a new instance per test, so every test starts from the same StandIn data,
        // reset before the rule launches the activity.
        StandIn.reset()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Substring matching; onNodeWithText then requires exactly one match.
     */
    private fun node(text: String) = rule.onNodeWithText(text, substring = true)

    private fun nodes(text: String) = rule.onAllNodesWithText(text, substring = true)

    /**
     * Polls for up to 10 seconds until the text's presence equals shown; shown = false waits for
     * the text to disappear.
     */
    private fun waitFor(text: String, shown: Boolean = true) =
        rule.waitUntil(10_000) { nodes(text).fetchSemanticsNodes().isNotEmpty() == shown }

    /** Scrolls the feed until a node that matches is composed. */
    private fun show(matcher: SemanticsMatcher) = rule.onAllNodes(hasScrollToIndexAction())[0].performScrollToNode(matcher)

    /**
     * Top edge in root coordinates, used to compare on-screen order.
     */
    private fun top(text: String) = node(text).fetchSemanticsNode().boundsInRoot.top

    private fun signIn(email: String = "alice@example.com", password: String = "alice-pass") {
        node("Email").performTextReplacement(email)
        node("Password").performTextReplacement(password)
        // Exact match, unlike node.
        rule.onNodeWithText("Sign in").performClick()
    }

    private fun imageUrls(postId: String) = StandIn.row("posts", postId).getValue("image_urls").jsonArray.map { it.jsonPrimitive.content }

    /** Clicks button, then answers the picker it starts with a readable content URI. */
    private fun pickImage(button: String, name: String) {
        val uri = Uri.parse("content://photos/$name")
        // The URI's content is its own name as bytes, so a test can read the name back from the
        // uploaded file.
        shadowOf(rule.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(name.toByteArray()))
        node(button).performClick()
        val shadow = shadowOf(rule.activity)
        // Answers the picker just started with RESULT_OK and the URI as data, which
        // GetMultipleContents returns as a one-item list.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * An empty substring selects every node with text, and each one prints as one line.
     */
    private fun printScreen() = println(rule.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
        .joinToString("\n", postfix = "\n") { it.config[SemanticsProperties.Text].joinToString(" ") })

    /** Also the README's start: prints the sign-in screen and the feed. */
    @Test
    fun startShowsSignInAndItsErrorThenTheFeed() {
        printScreen()
        // A wrong password must show the sign-in error before the valid attempt.
        signIn(password = "wrong")
        waitFor("Invalid login credentials")
        signIn()
        waitFor("Hello Agora")
        printScreen()
    }

    @Test
    fun feedIsNewestFirstWithAuthorsAndRefreshes() {
        signIn()
        waitFor("Hello Agora")
        node("Bob Alison").assertExists()
        node("@bobby").assertExists()
        show(hasText("Hello Agora"))
        // Checks newest-first order: Bob's post must sit above Hello Agora.
        assertTrue(top("Bob's first post") < top("Hello Agora"))
        // Changes the row directly, then scrolls to the top and swipes down to refresh.
        StandIn.set("posts", "p1", "content", JsonPrimitive("Hello again"))
        show(hasText("What's new?"))
        rule.onAllNodes(hasScrollToIndexAction())[0].performTouchInput { swipeDown() }
        waitFor("Hello again")
    }

    @Test
    fun longTextIsCutUntilClicked() {
        signIn()
        waitFor("Bob's first post")
        fun maxLines() = mutableListOf<TextLayoutResult>().also { results ->
            node("Bob's first post").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(results) }
        }.single().layoutInput.maxLines
        // Reads the text's layout input: 3 lines while collapsed, Int.MAX_VALUE after the click.
        assertEquals(3, maxLines())
        node("Bob's first post").performClick()
        assertEquals(Int.MAX_VALUE, maxLines())
    }

    @Test
    fun imageOpensFullScreenZoomsAndCloses() {
        StandIn.set("posts", "p1", "image_urls", JsonArray(listOf(JsonPrimitive("http://127.0.0.1:1/a.jpg"))))
        signIn()
        waitFor("Comments 1")
        show(hasContentDescription("Post Image"))
        rule.onNodeWithContentDescription("Post Image").performClick()
        val image = rule.onNodeWithContentDescription("Expanded image")
        // The fingers move from 40 to 200 pixels apart around the centre, a zoom-in pinch.
        image.performTouchInput { pinch(center - Offset(20f, 0f), center - Offset(100f, 0f), center + Offset(20f, 0f), center + Offset(100f, 0f)) }
        // Zoomed about its centre, the image now starts left of the screen.
        assertTrue(image.fetchSemanticsNode().positionInRoot.x < -100)
        node("Close").performClick()
        // Close clears expandedImageUrl, which removes the viewer.
        image.assertDoesNotExist()
    }

    @Test
    fun likeAndUnlike() {
        signIn()
        waitFor("Hello Agora")
        // Clicks the first card's Like; its label and count change together after the refetch.
        nodes("Like 0")[0].performClick()
        waitFor("Unlike 1")
        node("Unlike 1").performClick()
        // Waits until no Unlike text is left anywhere.
        waitFor("Unlike", shown = false)
    }

    @Test
    fun commentsWithAuthorsAndAddingOne() {
        signIn()
        waitFor("Hello Agora")
        show(hasText("Comments 1"))
        node("Comments 1").performClick()
        waitFor("@bobby: Welcome!")
        node("Add a comment").performTextInput("Nice post")
        node("Send").performClick()
        waitFor("@alice: Nice post")
        Espresso.pressBack()
        // Back dismisses the bottom sheet, whose close handler clears activeCommentPostId on the
        // shared view model.
        rule.waitUntil { ViewModelProvider(rule.activity)[FeedViewModel::class.java].activeCommentPostId == null }
    }

    @Test
    fun createPostWithAnImage() {
        signIn()
        waitFor("Hello Agora")
        node("What's new?").performTextInput("My picture")
        pickImage("Add images (0)", "photo.jpg")
        // The button counts picked images, so 1 confirms the picker result arrived.
        waitFor("Add images (1)")
        node("Post").performClick()
        // The count returning to 0 shows onSuccess ran and reset the form.
        waitFor("Add images (0)")
        node("My picture").assertIsDisplayed()
        // Inserted posts are prepended, so the new one is first in the view model and the last row
        // in the table.
        assertEquals("My picture", ViewModelProvider(rule.activity)[FeedViewModel::class.java].posts.value.first().content)
        val id = StandIn.server.tables.getValue("posts").last()["id"]!!.jsonPrimitive.content
        // Downloading the stored URL returns the picked bytes, which are the file name pickImage
        // registered.
        assertEquals("photo.jpg", URL(imageUrls(id).single()).readText())
    }

    @Test
    fun editDeleteOwnPostAndReportAnother() {
        StandIn.set("posts", "p1", "image_urls", JsonArray(listOf(JsonPrimitive("http://127.0.0.1:1/old.jpg"))))
        signIn()
        waitFor("Comments 1")
        show(hasText("Comments 1"))
        // The last Options button is on Hello Agora, Alice's own post, so its menu offers Edit and
        // Delete.
        nodes("Options").onLast().performClick()
        node("Edit").performClick()
        rule.onNode(hasSetTextAction() and hasText("Hello Agora")).performTextReplacement("Edited")
        // Removes the existing URL, adds first.jpg and removes it again, then adds second.jpg, so
        // only second.jpg must be saved.
        node("Remove old.jpg").performClick()
        pickImage("Add images", "first.jpg")
        node("Remove new first.jpg").performClick()
        pickImage("Add images", "second.jpg")
        node("Save").performClick()
        waitFor("Edited")
        assertEquals("second.jpg", URL(imageUrls("p1").single()).readText())
        show(hasText("Comments 1"))
        nodes("Options").onLast().performClick()
        node("Delete").performClick()
        waitFor("Edited", shown = false)
        show(hasText("Bob's first post", substring = true))
        // The first Options button is on Bob's post, so its menu offers Report.
        nodes("Options")[0].performClick()
        node("Report").performClick()
        node("Reason").performTextInput("spam")
        node("Send report").performClick()
        waitUntil { StandIn.server.tables.getValue("reports").isNotEmpty() }
        val report = StandIn.server.tables.getValue("reports").single()
        // The report row must carry Bob's post, Alice's id as reporter and the typed reason.
        assertEquals(listOf("p2", "u1", "spam"), listOf("post_id", "reporter_id", "reason").map { report[it]!!.jsonPrimitive.content })
    }

    @Test
    fun authorOpensProfileAndBackReturns() {
        signIn()
        waitFor("Hello Agora")
        node("Bob Alison").performClick()
        // The profile view keeps only Bob's posts, so Alice's post disappears and the header shows
        // @bobby.
        waitFor("Hello Agora", shown = false)
        waitFor("@bobby")
        node("Bob's first post").assertExists()
        // Back from a profile returns to the feed, whose header is the new-post form.
        Espresso.pressBack()
        waitFor("What's new?")
    }

    @Test
    fun searchRanksHighlightsAndOpensProfile() {
        signIn()
        waitFor("Hello Agora")
        rule.onNodeWithText("Search").performClick()
        node("Search users").performTextInput("ali")
        waitFor("@bobby")
        // ali matches alice and Bob Alison; Alice must rank above Bob, and Carol must not appear.
        assertTrue(top("@alice") < top("@bobby"))
        node("Carol").assertDoesNotExist()
        node("@bobby").performClick()
        waitFor("Bob's first post")
    }

    @Test
    fun changesByAnotherUserShowLive() {
        signIn()
        waitFor("Hello Agora")
        show(hasText("Comments 1"))
        node("Comments 1").performClick()
        waitFor("@bobby: Welcome!")
        runBlocking {
            // Nothing in the app is touched, so the feed and the open sheet have to update from
            // these inserts alone.
            val other = otherDevice()
            other.from("posts").insert(PostInsertRequest("u2", "Live from Bob"))
            other.from("comments").insert(CommentInsertRequest("p1", "u2", "Live comment"))
        }
        waitFor("Live from Bob")
        waitFor("@bobby: Live comment")
    }

    @Test
    fun signOut() {
        signIn()
        waitFor("Hello Agora")
        node("Sign out").performClick()
        // Sign-out returns to the sign-in screen.
        waitFor("Sign in")
    }

    @Test
    fun signInElsewhereLogsThisDeviceOut() {
        signIn()
        waitFor("Hello Agora")
        // Waits until sign-in has stored a session id for u1, then another client overwrites it.
        waitUntil { StandIn.row("profiles", "u1")["active_session_id"] !is JsonNull }
        runBlocking { otherDevice().from("profiles").update(mapOf("active_session_id" to "other")) { filter { eq("id", "u1") } } }
        waitFor("You were signed out")
        waitFor("Sign in")
    }

    @Test
    fun incompleteProfileGetsANotice() {
        signIn("carol@example.com", "carol-pass")
        // Signing in as Carol must end on the incomplete-profile notice.
        waitFor("Your profile is incomplete")
    }
}
