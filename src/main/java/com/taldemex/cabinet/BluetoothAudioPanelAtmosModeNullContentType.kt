/*
 * Maps any item to a null content type, ignoring the item.
 */
package com.taldemex.cabinet

internal object BluetoothAudioPanelAtmosModeNullContentType : (Any) -> Nothing? {
override fun invoke(item: Any): Nothing? = null
}
