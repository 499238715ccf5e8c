/*
 * Resolves an index to whatever key returns for the channel pair stored at that index in items.
 */
package com.taldemex.cabinet

class Spi4kaChannelPickerCategoryKey(
    private val key: (Pair<String, Spi4kaRemoteChannel>) -> Any,
    private val items: List<Pair<String, Spi4kaRemoteChannel>>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }

}
