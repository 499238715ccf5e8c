/*
 * Maps a lazy-list index to the content type of the channel pair at that position in items.
 */
package com.taldemex.cabinet

class Spi4kaChannelPickerBoundContentType(
    private  val contentType: (Pair<String, Spi4kaRemoteChannel>) -> Any?,
    private val items: List<Pair<String, Spi4kaRemoteChannel>>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
