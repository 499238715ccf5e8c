package com.taldemex.cabinet

/**
 * Maps an index to the key of the item there; out-of-range indexes throw.
 */
class ClientsItemsKey(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }



}
