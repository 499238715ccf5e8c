/*
 * Maps a list index to the key that the key function gives for that item.
 */
package com.taldemex.cabinet

class MacroEditorDrawingKeyLookup(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {

    override fun invoke(index: Int): Any = key(items[index])
}
