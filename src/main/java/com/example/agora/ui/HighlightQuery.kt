/*
 * Marks query matches in text for search results.
 */
package com.example.agora.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight

/** Text with every case-insensitive occurrence of query drawn bold in color. */
fun highlightQuery(text: String, query: String, color: Color): AnnotatedString = buildAnnotatedString {
    append(text)
    // An empty query would match at every index without advancing, so the text is returned
    // unstyled.
    if (query.isEmpty()) return@buildAnnotatedString
    var start = text.indexOf(query, ignoreCase = true)
    while (start >= 0) {
        addStyle(SpanStyle(color = color, fontWeight = FontWeight.Bold), start, start + query.length)
        // The search resumes after each match, so matches never overlap: query aa in aaa marks
        // one.
        start = text.indexOf(query, start + query.length, ignoreCase = true)
    }
}
