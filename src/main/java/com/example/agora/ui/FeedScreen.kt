/*
 * Renders the feed, or one user's profile, as a single pull-to-refresh list. The first row is the
 * new-post form or the profile header, followed by one card per post. Post data comes from
 * FeedViewModel's StateFlows. Transient UI choices live in one FeedUi: expanded text, the open
 * image, the comment sheet, menus and dialogs. Cards write those MutableState fields, and
 * FeedScreen reads them to show overlays after the list. Writes go through the view model, which
 * refetches and re-emits the flows that recompose the list.
 */
package com.example.agora.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts.GetMultipleContents
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.agora.model.Post
import com.example.agora.viewmodel.FeedViewModel
import kotlinx.coroutines.launch

/** What the feed's handlers change. */
private class FeedUi {
    /**
     * Id of the one post shown with its full text. A single value means expanding a second post
     * collapses the first.
     */
    val expandedPostId = mutableStateOf<String?>(null)
    /**
     * URL shown full screen in ImageViewer, or null while the viewer is closed.
     */
    val expandedImageUrl = mutableStateOf<String?>(null)
    /**
     * Post whose comments the sheet shows; it is only read together with showCommentSheet.
     */
    val selectedPostId = mutableStateOf<String?>(null)
    val showCommentSheet = mutableStateOf(false)
    /**
     * Post whose options menu is open. This is a single slot, so at most one menu is open at a
     * time.
     */
    val optionsPost = mutableStateOf<Post?>(null)
    /**
     * Post in the edit dialog, or null while the dialog is closed.
     */
    val editedPost = mutableStateOf<Post?>(null)
    /**
     * Post in the report dialog, or null while the dialog is closed.
     */
    val reportedPost = mutableStateOf<Post?>(null)
    /**
     * Drives the pull-to-refresh indicator and is handed as a state object to refreshFeed.
     */
    val isRefreshing = mutableStateOf(false)
}

/** The feed, or with profileId that user's profile and posts. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeedScreen(feed: FeedViewModel, userId: String, profileId: String?, onNavigateToProfile: (String) -> Unit) {
    val posts by feed.posts.collectAsState()
    val liked by feed.likedPostIds.collectAsState()
    // The profile view filters the already fetched feed on the client, showing only that author's
    // posts present in posts. For example, with posts by u1, u2, u1 and profileId u1, two cards
    // remain.
    val shown = if (profileId == null) posts else posts.filter { it.userId == profileId }
    // One FeedUi lives as long as this screen stays composed. Switching between feed and profile
    // keeps it, since HomeScreen calls FeedScreen from the same branch for both.
    val ui = remember { FeedUi() }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // The effect is keyed on userId alone. The fetch runs on entering composition and when the
    // signed-in user changes, not when profileId changes.
    LaunchedEffect(userId) { feed.fetchPostsFromCloud() }
    Box(Modifier.fillMaxSize()) {
        // The refresh runs in the screen's remembered scope, so leaving the screen cancels it.
        PullToRefreshBox(ui.isRefreshing.value, { scope.launch { refreshFeed(feed, ui.isRefreshing, ui.expandedPostId) } }) {
            LazyColumn(Modifier.fillMaxSize(), listState) {
                item {
                    // After a successful post, the form calls back and the list scrolls to the
                    // top, where addPost placed the new post first.
                    if (profileId == null) NewPostForm(feed) { scope.launch { scrollFeedToTop(listState) } }
                    else ProfileHeader(feed, profileId)
                }
                // Rows are keyed through keyAt, built from a lambda that takes each post's id.
                // This lets each card's state follow its post when a refetch or insert reorders
                // the list. Compose rejects two items with the same key.
                val keyAt = FeedItemsKeyLookup({ (it as Post).id }, shown)
                items(shown.size, { keyAt(it)!! }, FeedItemsContentTypeLookup(FeedItemsNullKey, shown)) {
                    PostCard(shown[it], feed, ui, shown[it].id in liked, shown[it].userId == userId, onNavigateToProfile)
                }
            }
        }
        // Drawn after the list inside the Box, so the viewer covers it; clearing the URL removes
        // it.
        ui.expandedImageUrl.value?.let { ImageViewer(it) { ui.expandedImageUrl.value = null } }
    }
    val selected = ui.selectedPostId.value
    // The sheet needs both the flag and a selected id. Closing clears the flag and
    // activeCommentPostId, the field fetchCommentsForPost sets.
    if (ui.showCommentSheet.value && selected != null) CommentSheet(feed, selected) {
        ui.showCommentSheet.value = false
        feed.activeCommentPostId = null
    }
    // Each dialog is composed only while its post is set, so its remembered fields start fresh
    // from that post every time it opens.
    ui.editedPost.value?.let { EditDialog(it, feed) { ui.editedPost.value = null } }
    ui.reportedPost.value?.let { ReportDialog(it, feed) { ui.reportedPost.value = null } }
}

@Composable
private fun ProfileHeader(feed: FeedViewModel, profileId: String) {
    // The profile loads again whenever profileId changes.
    LaunchedEffect(profileId) { feed.loadProfile(profileId) }
    val profile by feed.profile.collectAsState()
    // feed.profile is one slot shared by every header, so a profile left from an earlier visit is
    // hidden until the one for profileId arrives. For example, after visiting u2 and then u3, u2's
    // name never shows under u3.
    profile?.takeIf { it.id == profileId }?.let {
        Column(Modifier.padding(12.dp)) {
            Text(fullName(it), style = MaterialTheme.typography.headlineSmall)
            Text("@${it.handle}")
        }
    }
}

@Composable
private fun PostCard(post: Post, feed: FeedViewModel, ui: FeedUi, liked: Boolean, own: Boolean, onNavigateToProfile: (String) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(12.dp)) {
        Row(Modifier.clickable(onClick = OnUserClick(onNavigateToProfile, post)), verticalAlignment = Alignment.CenterVertically) {
            post.profile?.avatarUrl?.let { AsyncImage(it, "Avatar", Modifier.size(40.dp).clip(CircleShape)) }
            Text(post.profile?.let(::fullName).orEmpty(), fontWeight = FontWeight.Bold)
            Text(" @${post.profile?.handle.orEmpty()}")
        }
        // Collapsed text shows at most 3 lines with an ellipsis. A click toggles through
        // OnToggleClick, using the shared expandedPostId.
        val expanded = ui.expandedPostId.value == post.id
        Text(post.content, Modifier.clickable(onClick = OnToggleClick(post, ui.expandedPostId)),
            maxLines = if (expanded) Int.MAX_VALUE else 3, overflow = TextOverflow.Ellipsis)
        if (post.imageUrls.isNotEmpty()) LazyRow {
            items(post.imageUrls.size) { PostImageItem(post.imageUrls, it, post, OnImageClick(ui.expandedImageUrl)) }
        }
        Row {
            TextButton(OnLikeClick(feed, post)) { Text("${if (liked) "Unlike" else "Like"} ${post.likesCount}") }
            TextButton(OnCommentClick(post, feed, ui.selectedPostId, ui.showCommentSheet)) { Text("Comments ${post.commentsCount}") }
            Box {
                TextButton(OnOptionsClick(post, ui.optionsPost)) { Text("Options") }
                // The menu is open only for the post held in optionsPost; dismissing it clears
                // that slot.
                DropdownMenu(ui.optionsPost.value == post, { ui.optionsPost.value = null }) {
                    // Own posts get Edit and Delete, others only Report. Each item clears
                    // optionsPost first, so the menu closes before its action takes over.
                    if (own) {
                        DropdownMenuItem({ Text("Edit") }, { ui.optionsPost.value = null; ui.editedPost.value = post })
                        DropdownMenuItem({ Text("Delete") }, { ui.optionsPost.value = null; feed.deletePost(post.id) })
                    } else {
                        DropdownMenuItem({ Text("Report") }, { ui.optionsPost.value = null; ui.reportedPost.value = post })
                    }
                }
            }
        }
    }
}

@Composable
private fun NewPostForm(feed: FeedViewModel, onPosted: () -> Unit) {
    val context = LocalContext.current
    var text by remember { mutableStateOf("") }
    val uris = remember { mutableStateOf(listOf<Uri>()) }
    // Each pick's images are appended, so several picks add up; the total shows on the button.
    val pick = rememberLauncherForActivityResult(GetMultipleContents()) { uris.value += it }
    Column(Modifier.padding(12.dp)) {
        OutlinedTextField(text, { text = it }, Modifier.fillMaxWidth(), label = { Text("What's new?") })
        Row {
            TextButton({ pick.launch("image/*") }) { Text("Add images (${uris.value.size})") }
            // Post is disabled for blank text, so images cannot be posted alone. The form resets
            // and scrolls only from onSuccess, which addPost reaches after the insert. If an
            // upload or the insert throws, or nobody is signed in, the text and images stay.
            Button({
                feed.addPost(context, text, uris.value) {
                    text = ""
                    uris.value = emptyList()
                    onPosted()
                }
            }, enabled = text.isNotBlank()) { Text("Post") }
        }
    }
}

@Composable
private fun EditDialog(post: Post, feed: FeedViewModel, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // The dialog starts from the post's text and URLs. Removing a kept URL drops it from what is
    // saved, and new picks are appended separately.
    var text by remember { mutableStateOf(post.content) }
    val keptUrls = remember { mutableStateOf(post.imageUrls) }
    val newUris = remember { mutableStateOf(listOf<Uri>()) }
    val pick = rememberLauncherForActivityResult(GetMultipleContents()) { newUris.value += it }
    AlertDialog(onDismiss, {
        TextButton({
            // The dialog closes at once, without waiting for the uploads or the update.
            feed.editPost(context, post.id, text, keptUrls.value, newUris.value)
            onDismiss()
        }) { Text("Save") }
    }, dismissButton = { TextButton(onDismiss) { Text("Cancel") } }, text = {
        Column {
            OutlinedTextField(text, { text = it }, label = { Text("Text") })
            // Buttons are labelled by the last path segment, so a URL ending in /photos/old.jpg
            // reads Remove old.jpg.
            keptUrls.value.forEach { TextButton(RemoveKeptUrl(it, keptUrls)) { Text("Remove ${it.substringAfterLast('/')}") } }
            newUris.value.forEach { TextButton(RemoveNewlyAddedUri(it, newUris)) { Text("Remove new ${it.lastPathSegment}") } }
            TextButton({ pick.launch("image/*") }) { Text("Add images") }
        }
    })
}

@Composable
private fun ReportDialog(post: Post, feed: FeedViewModel, onDismiss: () -> Unit) {
    var reason by remember { mutableStateOf("") }
    AlertDialog(onDismiss, {
        // Send report is enabled only with a non-blank reason, and the dialog closes without
        // waiting for the request.
        TextButton({
            feed.reportPost(post.id, reason)
            onDismiss()
        }, enabled = reason.isNotBlank()) { Text("Send report") }
    }, text = { OutlinedTextField(reason, { reason = it }, label = { Text("Reason") }) })
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CommentSheet(feed: FeedViewModel, postId: String, onClose: () -> Unit) {
    val comments by feed.comments.collectAsState()
    val authors by feed.commentAuthors.collectAsState()
    var text by remember { mutableStateOf("") }
    ModalBottomSheet(onClose) {
        Column(Modifier.padding(16.dp)) {
            // Authors are looked up by user id in commentAuthors. A comment whose author is
            // missing shows a bare @ before its text.
            comments.forEach { Text("@${authors[it.userId]?.handle.orEmpty()}: ${it.content}") }
            Row {
                OutlinedTextField(text, { text = it }, label = { Text("Add a comment") })
                TextButton({
                    feed.addComment(postId, text)
                    // The input is cleared right after the call, so it empties even if the insert
                    // later fails.
                    text = ""
                }, enabled = text.isNotBlank()) { Text("Send") }
            }
        }
    }
}

@Composable
private fun ImageViewer(url: String, onClose: () -> Unit) {
    val scale = remember { mutableFloatStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    // pointerInput(Unit) starts the gesture handler once, and it writes into the same scale and
    // offset state for the viewer's whole life.
    Box(Modifier.fillMaxSize().background(Color.Black).pointerInput(Unit) { detectFeedZoomAndPan(scale, offset) }) {
        // Reading the state inside the graphicsLayer block redraws only the layer on each change,
        // without recomposing. The default transform origin is the image's centre.
        AsyncImage(url, "Expanded image", Modifier.fillMaxSize().graphicsLayer {
            scaleX = scale.floatValue
            scaleY = scale.floatValue
            translationX = offset.value.x
            translationY = offset.value.y
        })
        // Declared after the image, so it sits on top and stays clickable while zoomed.
        TextButton(onClose, Modifier.align(Alignment.TopEnd)) { Text("Close") }
    }
}
