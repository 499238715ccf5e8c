/*
 * Returns null as the content type for any item, so all items share one type.
 */
package com.taldemex.cabinet

object MacroEditorDrawingNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
