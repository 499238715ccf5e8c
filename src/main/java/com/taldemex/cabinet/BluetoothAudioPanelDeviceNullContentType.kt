package com.taldemex.cabinet

/**
 * Ignores its argument and always returns null.
 */
internal object BluetoothAudioPanelNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
