package com.taldemex.cabinet

// Maps an item index to the content type of the item at that index.
class MacroRecorderContentTypeWrapper(
    private val contentType: (Pair<String, RemoteKey>) -> Any?,
    private val items: List<Pair<String, RemoteKey>>
) : (Int) -> Any? {
    /**
     * The index must lie within items; otherwise the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
