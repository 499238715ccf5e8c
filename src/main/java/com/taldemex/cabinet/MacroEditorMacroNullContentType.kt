/*
 * Yields null as the content type for every item, so all items are of one type.
 */
package com.taldemex.cabinet

object MacroEditorMacroNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
