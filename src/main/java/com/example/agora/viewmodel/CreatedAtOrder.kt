package com.example.agora.viewmodel

import com.example.agora.model.Comment

import kotlin.comparisons.compareValues

// Orders comments chronologically
class CreatedAtOrder : Comparator<Comment> {
    /**
     * A blank createdAt falls back to the id; values compare as text.
     */
    override fun compare(a: Comment, b: Comment): Int =
        compareValues(a.createdAt.ifBlank { a.id }, b.createdAt.ifBlank { b.id })
}
