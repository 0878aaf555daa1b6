/*
 * Sorts search results case-insensitively with the best match first, counting a null first or last
 * name as empty text.
 */
package com.example.agora.viewmodel

import com.example.agora.model.Profile

/**
 * Simple comparator ranking matches by prefix on handle, then first name, then last name,
 * then general substring match.
 */
class ProfileQueryComparator(private val query: String) : Comparator<Profile> {
    override fun compare(a: Profile, b: Profile): Int {
        // The score is recomputed for both profiles on every comparison.
        fun score(profile: Profile): Int {
            val normalizedQuery = query.lowercase()
            val handle = profile.handle.lowercase()
            val first = profile.firstName.orEmpty().lowercase()
            val last = profile.lastName.orEmpty().lowercase()

            return when {
                handle.startsWith(normalizedQuery) -> 4
                first.startsWith(normalizedQuery) -> 3
                last.startsWith(normalizedQuery) -> 2
                handle.contains(normalizedQuery) || first.contains(normalizedQuery) ||
                    last.contains(normalizedQuery) -> 1
                else -> 0
            }
        }

        // The arguments are swapped so that higher scores sort first. For example, with query
        // "an", handle "anna" scores 4 and first name "Dan" scores 1, so "anna" comes first; with
        // an empty query, every profile scores 4 and ties.
        return score(b).compareTo(score(a))
    }
}
