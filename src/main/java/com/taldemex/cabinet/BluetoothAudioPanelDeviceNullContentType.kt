/*
 * Content-type function that gives no content type for any item.
 */
package com.taldemex.cabinet

internal object BluetoothAudioPanelDeviceNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
