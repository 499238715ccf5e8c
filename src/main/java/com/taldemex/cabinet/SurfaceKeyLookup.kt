package com.taldemex.cabinet

internal class SurfaceKeyLookup(
    private val key: (TvControlSurface) -> Any,
    private val items: List<TvControlSurface>,
) : (Int) -> Any {
    /**
     * Turns a lazy-list index into that surface's key; index must be within items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
