/*
 * Checks three pure ordering and formatting helpers without any server: profile ranking for a
 * search query, comment ordering by creation time, and the joining of filter entries into query
 * text.
 */
package com.example.agora

import com.example.agora.model.Comment
import com.example.agora.model.Profile
import com.example.agora.viewmodel.CreatedAtOrder
import com.example.agora.viewmodel.FilterEntryJoiner
import com.example.agora.viewmodel.ProfileQueryComparator
import org.junit.Assert.assertEquals
import org.junit.Test

class RulesTest {
    @Test
    fun profileQueryComparatorRanksHandleFirstLastPrefixThenAnySubstring() {
        fun profile(handle: String, first: String, last: String) = Profile(handle, handle, first, last)
        val none = profile("zed", "Zoe", "Zane")
        val lastSubstring = profile("x1", "Xia", "Malison")
        val firstSubstring = profile("x2", "Kalina", "Xu")
        val lastPrefix = profile("x3", "Xena", "Alison")
        val firstPrefix = profile("x4", "Alice", "Xu")
        val handlePrefix = profile("alix", "Xavier", "Xu")
        val ranked = listOf(none, lastSubstring, firstSubstring, lastPrefix, firstPrefix, handlePrefix)
            .sortedWith(ProfileQueryComparator("AL"))
        // The query "AL" matches without regard to case ("alix", "Alice"). Malison and Kalina only
        // contain it, so they share a rank, and the stable sort keeps their input order.
        assertEquals(listOf(handlePrefix, firstPrefix, lastPrefix, lastSubstring, firstSubstring, none), ranked)
    }

    @Test
    fun createdAtOrderSortsByTimeAndFallsBackToIdWhenBlank() {
        val late = Comment("c9", "p", "u", "late", "2026-12-02T00:00:00Z")
        // This comment has no time, and its id is a timestamp that sorts between the other two
        // times. Landing in the middle shows the id is used as the key.
        val blank = Comment("2026-12-01T12:00:00Z", "p", "u", "blank")
        val early = Comment("c1", "p", "u", "early", "2026-12-01T00:00:00Z")
        assertEquals(listOf(early, blank, late), listOf(late, blank, early).sortedWith(CreatedAtOrder()))
    }

    @Test
    fun filterEntryJoinerDotsLeafConditionsAndAttachesGroups() {
        // Each leaf condition gets the key and a dot in front, and the results are joined with
        // commas.
        assertEquals("id.eq.5,id.neq.6", FilterEntryJoiner("id" to listOf("eq.5", "neq.6")))
        // A group under "or" is attached straight after the key, with no dot.
        assertEquals("or(a.eq.1,b.eq.2)", FilterEntryJoiner("or" to listOf("(a.eq.1,b.eq.2)")))
    }
}
