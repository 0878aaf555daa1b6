package com.example.agora.ui

/** Null content type. */
private object NullContentType : (Any) -> Any? {
    /**
     * Every item gets the same null content type, so items are not told apart by type.
     */
    override fun invoke(item: Any) = null
}
