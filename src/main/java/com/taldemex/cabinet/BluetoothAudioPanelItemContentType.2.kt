package com.taldemex.cabinet

/**
 * Content type of the item at index; an out-of-range index throws.
 */
private class BluetoothAudioPanelItemContentType(
private val contentType: (Any) -> Any?,
private val items: List<Any>
) : (Int) -> Any? {
override fun invoke(index: Int): Any? = contentType(items[index])
}
