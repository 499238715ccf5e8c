/*
 * Resolves an index to whatever contentType returns for the pair stored at that index in items.
 */
package com.taldemex.cabinet

class Spi4kaChannelPickerCategoryContentType(
    private val contentType: (Pair<String, Spi4kaRemoteChannel>) -> Any?,
    private val items: List<Pair<String, Spi4kaRemoteChannel>>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
