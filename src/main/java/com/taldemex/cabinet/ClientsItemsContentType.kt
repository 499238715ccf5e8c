package com.taldemex.cabinet

import kotlin.jvm.internal.Lambda

/**
 * Maps index p1 to the content type of items[p1]; out-of-range indexes throw.
 */
class ClientsItemsContentType(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return contentType.invoke(items.get(p1))
    }



}
