package com.taldemex.cabinet

// Maps an item index to the key of the item at that index.
class MacroRecorderMacroKeyWrapper(
    private val key: (TvMacro) -> Any,
    private val items: List<TvMacro>
) : (Int) -> Any {
    /**
     * The index must lie within items; otherwise the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
