package com.taldemex.cabinet

/**
 * Index must lie within items, or the lookup throws IndexOutOfBoundsException.
 */
private class BluetoothAudioPanelItemKey(
private val key: (Any) -> Any,
private val items: List<Any>
) : (Int) -> Any {
override fun invoke(index: Int): Any = key(items[index])
}
