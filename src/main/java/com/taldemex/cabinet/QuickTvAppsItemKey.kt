package com.taldemex.cabinet

// Maps a list index to the key of the item at that index.
class QuickTvAppsItemKey(
    val key: (QuickApp) -> Any,
    val items: List<QuickApp>,
) : Function1<Int, Any> {

    /**
     * An index outside items throws IndexOutOfBoundsException instead of producing a key.
     */
    operator override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
