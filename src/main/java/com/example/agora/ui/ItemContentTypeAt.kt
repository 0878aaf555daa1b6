package com.example.agora.ui

/** Way to get the item content type at a certain index. */
private class ItemContentTypeAt(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    /**
     * The index must be within items, or the list access throws before contentType runs.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
