package com.taldemex.cabinet

// Maps a list index to the content type of the item at that index.
class MyGksItemContentType(
    val contentType: (MyGksRemoteMode) -> Any?,
    val items: List<MyGksRemoteMode>,
) : Function1<Int, Any?> {

    /**
     * A null from contentType is passed through; indexes outside items throw.
     */
    operator override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
