package com.taldemex.cabinet

/**
 * Maps an index to the content type of the item there; out-of-range indexes throw.
 */
class ClientsItemsContentType(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }



}
