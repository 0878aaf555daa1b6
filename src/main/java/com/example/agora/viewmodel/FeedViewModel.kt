/*
 * Holds the feed's shared state as private MutableStateFlows exposed read-only. Each user action
 * runs as a coroutine in viewModelScope. Writes read the current user id, return early if nobody
 * is signed in, send the request, then usually refetch so the flows re-emit. Failures are printed
 * and otherwise dropped. A realtime channel opened at construction feeds post, like and comment
 * changes to separate collectors.
 */
package com.example.agora.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.agora.data.supabaseClient
import com.example.agora.model.Comment
import com.example.agora.model.Post
import com.example.agora.model.Profile
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FeedViewModel : ViewModel() {
    private val _posts = MutableStateFlow<List<Post>>(emptyList())
    val posts = _posts.asStateFlow()
    private val _likedPostIds = MutableStateFlow<Set<String>>(emptySet())
    val likedPostIds = _likedPostIds.asStateFlow()
    private val _comments = MutableStateFlow<List<Comment>>(emptyList())
    val comments = _comments.asStateFlow()
    private val _commentAuthors = MutableStateFlow<Map<String, Profile>>(emptyMap())
    val commentAuthors = _commentAuthors.asStateFlow()
    private val _searchResults = MutableStateFlow<List<Profile>>(emptyList())
    val searchResults = _searchResults.asStateFlow()
    private val _profile = MutableStateFlow<Profile?>(null)
    val profile = _profile.asStateFlow()

    /** The post whose comment sheet is open, or null. */
    var activeCommentPostId: String? = null
    /**
     * Kept only so onCleared can hand the channel to removeChannelLater.
     */
    private var realtimeChannel: RealtimeChannel? = null

    // The posts are fetched when the feed is shown, once a user is signed in.
    init {
        setupRealtimeListener()
    }

    /**
     * Read fresh on each call, so actions taken after sign-out return early.
     */
    private val userId get() = supabaseClient.auth.currentUserOrNull()?.id

    /**
     * Any exception in block is printed, and the rest of the block is skipped. Later steps, such
     * as a refetch or a success callback, then do not run.
     */
    private fun launchCatching(block: suspend () -> Unit) = viewModelScope.launch {
        try { block() } catch (e: Exception) { e.printStackTrace() }
    }

    suspend fun fetchPostsFromCloud() {
        try {
            // Posts are set before likes are fetched. If the likes request throws, the new posts
            // remain with the old liked set. With no user, the set is emptied.
            _posts.value = fetchedPosts()
            _likedPostIds.value = supabaseClient.auth.currentUserOrNull()
                ?.let { user -> fetchMyLikes(user).map { it.postId }.toSet() } ?: emptySet()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun toggleLike(postId: String) {
        val uid = userId ?: return
        val wasLiked = postId in _likedPostIds.value
        // The state flips at once, so a second click before the refetch undoes the first.
        _likedPostIds.value = if (wasLiked) _likedPostIds.value - postId else _likedPostIds.value + postId
        launchCatching {
            // The refetch replaces the optimistic set with the server's and brings in the new
            // likesCount. If the request throws, the flipped set stays until the next fetch.
            toggleLikeRequest(wasLiked, uid, postId)
            fetchPostsFromCloud()
        }
    }

    fun fetchCommentsForPost(postId: String) {
        // Set before the launch, so it names the open post even while its comments load.
        activeCommentPostId = postId
        launchCatching {
            val list = fetchCloudComments(postId).sortedWith(CreatedAtOrder())
            // Authors are stored before the comments, so when the new comments appear their
            // authors are already in the map.
            _commentAuthors.value = fetchAuthorProfiles(list.map { it.userId }.distinct()).associateBy { it.id }
            _comments.value = list
        }
    }

    fun addComment(postId: String, content: String) {
        val uid = userId ?: return
        launchCatching {
            addCommentInsert(postId, uid, content)
            fetchCommentsForPost(postId)
        }
    }

    fun addPost(context: Context, content: String, uris: List<Uri>, onSuccess: () -> Unit) {
        val uid = userId ?: return
        launchCatching {
            val urls = uris.mapNotNull { addPostPublicUrl(context, it) }
            // Inserted rows go in front of the current list without a refetch, so the newest post
            // comes first.
            _posts.value = addPostInsertedPosts(uid, content, urls) + _posts.value
            addPostSuccess(onSuccess)
        }
    }

    fun editPost(context: Context, postId: String, newContent: String, keptUrls: List<String>, newUris: List<Uri>) {
        val uid = userId ?: return
        launchCatching {
            val uploaded = newUris.mapNotNull { uploadPostImage(context, it) }
            // Kept URLs come first, so kept [a] plus uploaded [b] saves [a, b]. Uris whose upload
            // yields null are dropped.
            editPostQuery(newContent, keptUrls + uploaded, postId, uid)
            fetchPostsFromCloud()
        }
    }

    fun deletePost(postId: String) {
        val uid = userId ?: return
        launchCatching {
            deletePostQuery(postId, uid)
            fetchPostsFromCloud()
        }
    }

    fun reportPost(postId: String, reason: String) {
        val uid = userId ?: return
        // The map keys are the column names the report row is stored under.
        launchCatching { reportPostRequest(mapOf("post_id" to postId, "reporter_id" to uid, "reason" to reason)) }
    }

    fun search(query: String) = launchCatching {
        // Each call launches separately, so the shown results are from whichever request finishes
        // last.
        _searchResults.value = searchProfiles(query).sortedWith(ProfileQueryComparator(query))
    }

    fun loadProfile(userId: String) = launchCatching {
        _profile.value = fetchAuthorProfiles(listOf(userId)).firstOrNull()
    }

    private fun setupRealtimeListener() = launchCatching {
        connectRealtime()
        val channel = supabaseClient.channel("feed")
        realtimeChannel = channel
        // All three flows are created before subscribe, as the Realtime channel requires.
        val postsFlow = channel.postgresChangeFlow<PostgresAction>("public") { table = "posts" }
        val likesFlow = channel.postgresChangeFlow<PostgresAction>("public") { table = "post_likes" }
        val commentsFlow = channel.postgresChangeFlow<PostgresAction>("public") { table = "comments" }
        channel.subscribe()
        // Each collector runs in its own coroutine until viewModelScope is cancelled.
        viewModelScope.launch { collectPostChanges(postsFlow, this@FeedViewModel) }
        viewModelScope.launch { collectLikeChanges(likesFlow, this@FeedViewModel) }
        viewModelScope.launch { collectComments(commentsFlow, this@FeedViewModel) }
    }

    override fun onCleared() {
        // viewModelScope is already cancelled once the ViewModel is cleared, so nothing is
        // launched here.
        realtimeChannel?.let(::removeChannelLater)
    }
}
