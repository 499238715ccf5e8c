package com.taldemex.cabinet

// Maps an item index to the content type of the item at that index.
class MacroRecorderMacroContentTypeWrapper(
    private val contentType: (TvMacro) -> Any?,
    private val items: List<TvMacro>
) : (Int) -> Any? {
    /**
     * The index must lie within items; otherwise the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
