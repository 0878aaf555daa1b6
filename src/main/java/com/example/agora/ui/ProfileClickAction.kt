package com.example.agora.ui

import com.example.agora.model.Profile

/** Triggered when a profile in the search results is clicked. */
class ProfileClickAction(
    private val onUserClick: (String) -> Unit,
    private val profile: Profile
) : () -> Unit {
    /**
     * Passes only the profile id to the handler, not the whole profile.
     */
    override fun invoke() {
        onUserClick(profile.id)
    }
}
