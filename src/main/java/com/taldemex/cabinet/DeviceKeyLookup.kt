/*
 * Maps an index to the key of the device stored at that position.
 */
package com.taldemex.cabinet

internal class DeviceKeyLookup(
    private val key: (RemoteDevice) -> Any,
    private val items: List<RemoteDevice>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
