/*
 * Turns an item-based content-type function into an index-based one by looking each index up.
 */
package com.taldemex.cabinet

internal class BluetoothAudioPanelItemContentType(
    private val contentType: ((Any) -> Any?),
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
