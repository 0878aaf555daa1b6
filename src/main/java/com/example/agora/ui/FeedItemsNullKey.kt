/*
 * Key function that returns null for every item it is given.
 */
package com.example.agora.ui

object FeedItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
