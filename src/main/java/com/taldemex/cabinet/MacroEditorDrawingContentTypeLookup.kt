/*
 * Passes the item at a list position to the given content-type function for index-based lookups.
 */
package com.taldemex.cabinet

class MacroEditorDrawingContentTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {

    /**
     * Position-to-content-type lookup; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
