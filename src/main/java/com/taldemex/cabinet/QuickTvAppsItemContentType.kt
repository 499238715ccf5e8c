package com.taldemex.cabinet

// Maps a list index to the content type of the item at that index.
class QuickTvAppsItemContentType(
    val contentType: (QuickApp) -> Any?,
    val items: List<QuickApp>,
) : Function1<Int, Any?> {

    /**
     * A null from contentType is passed through; indexes outside items throw.
     */
    operator override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
