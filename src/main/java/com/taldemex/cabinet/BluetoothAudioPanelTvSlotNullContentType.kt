/*
 * Gives every TV slot item a null content type, whatever the item.
 */
package com.taldemex.cabinet

internal object BluetoothAudioPanelTvSlotNullContentType : (Any) -> Nothing? {
override fun invoke(item: Any): Nothing? = null
}
