/*
 * Content-type function that returns null for every item, ignoring its argument.
 */
package com.taldemex.cabinet

object ClientsItemsNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }



}
