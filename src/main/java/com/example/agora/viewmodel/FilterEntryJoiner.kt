package com.example.agora.viewmodel

// PostgREST expects filter entries in the form "key.operator.value", but composite filters
// use a bare logical-operator expression (e.g. "or(...)"). Join each filter with its
// column key only when the value is a plain leaf condition, not a grouped expression.
val FilterEntryJoiner: (Pair<String, List<String>>) -> String = {
    it.second.joinToString(",") { filter ->
        // Parenthesised values attach directly, so ("or", "(a.eq.1)") gives "or(a.eq.1)". Others
        // get a dot, as in "id.eq.5".
        val starter =
            if (filter.startsWith('(') && filter.endsWith(')')) "" else "."

        "${it.first}$starter${filter}"
    }
}
