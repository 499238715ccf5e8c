/*
 * Adapts an item-based content-type function into an index-based lookup over items.
 */
package com.taldemex.cabinet

class BluetoothAudioPanelTvSlotItemContentType(
private val contentType: (Any) -> Any?,
private val items: List<Any>
) : (Int) -> Any? {
override fun invoke(index: Int): Any? = contentType(items[index])
}
