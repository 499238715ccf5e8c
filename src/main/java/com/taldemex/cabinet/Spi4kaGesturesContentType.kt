/*
 * Turns a per-gesture content-type function into an index lookup over the given gesture list.
 */
package com.taldemex.cabinet

class Spi4kaGesturesContentType(
    private val contentType: (DrawingGesture) -> Any?,
    private val items: List<DrawingGesture>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
