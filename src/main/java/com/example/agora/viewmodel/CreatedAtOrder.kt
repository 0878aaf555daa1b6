package com.example.agora.viewmodel

import com.example.agora.model.Comment

import kotlin.comparisons.compareValues

// COMPARATOR: ORDERS COMMENTS CHRONOLOGICALLY
class CreatedAtOrder : Comparator<Comment> {
    /**
     * A BLANK CREATEDAT FALLS BACK TO THE ID; VALUES COMPARE AS TEXT.
     */
    override fun compare(a: Comment, b: Comment): Int =
        compareValues(a.createdAt.ifBlank { a.id }, b.createdAt.ifBlank { b.id })
}
