package com.taldemex.cabinet

// Maps a list index to the content type of the item at that index.
private class QuickTvAppsItemContentType(
    val contentType: (TvDeviceApp) -> Any?,
    val items: List<TvDeviceApp>,
) : Function1<Int, Any?> {

    /**
     * A null from contentType is passed through; indexes outside items throw.
     */
    operator override fun invoke(index: Int): Any? {
        return contentType(this.items.get(index))
    }
}
