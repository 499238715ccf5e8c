/*
 * Turns a per-gesture key function into an index lookup over the gesture list.
 */
package com.taldemex.cabinet

class Spi4kaGesturesKey(
    private val key: (DrawingGesture) -> Any,
    private val items: List<DrawingGesture>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
