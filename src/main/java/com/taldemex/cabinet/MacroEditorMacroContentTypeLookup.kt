/*
 * Looks up an item by list index and returns the content type that contentType gives for it.
 */
package com.taldemex.cabinet

class MacroEditorMacroContentTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
