/*
 * Keys each list position by the key of items[index] rather than by the position itself.
 */
package com.taldemex.cabinet

class CategoryItemKey(private val key: (Int) -> Any, private val items: List<Int>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
