package com.taldemex.cabinet

/**
 * Maps an index to the key of the item there; out-of-range indexes throw.
 */
class RequestsItemsKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }



}
