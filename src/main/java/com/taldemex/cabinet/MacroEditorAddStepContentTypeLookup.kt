/*
 * Turns a per-item content-type function into a lookup by list index, where index must be valid
 * for items.
 */
package com.taldemex.cabinet

class MacroEditorAddStepContentTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
