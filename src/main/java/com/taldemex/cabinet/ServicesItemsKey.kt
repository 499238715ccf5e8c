package com.taldemex.cabinet

import kotlin.jvm.internal.Lambda

/**
 * Maps index p1 to the key of items[p1]; out-of-range indexes throw.
 */
class ServicesItemsKey(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return key.invoke(items.get(p1))
    }



}
