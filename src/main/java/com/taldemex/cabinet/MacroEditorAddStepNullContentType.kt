/*
 * Reports a null content type for every item, so all items share one type.
 */
package com.taldemex.cabinet

object MacroEditorAddStepNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
