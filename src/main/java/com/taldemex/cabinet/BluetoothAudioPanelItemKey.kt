/*
 * Turns an item-based key function into an index-based one for the list items.
 */
package com.taldemex.cabinet

internal class BluetoothAudioPanelItemKey(
    private val key: ((Any) -> Any),
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
