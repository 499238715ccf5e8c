/*
 * Maps an index to the content type of the control surface at that position.
 */
package com.taldemex.cabinet

internal class SurfaceContentTypeLookup(
    private val contentType: (TvControlSurface) -> Any?,
    private val items: List<TvControlSurface>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
