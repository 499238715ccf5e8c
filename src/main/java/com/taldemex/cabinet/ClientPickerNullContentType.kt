/*
 * Content-type function that returns null for every item, whatever its value.
 */
package com.taldemex.cabinet


object ClientPickerNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
