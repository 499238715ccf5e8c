/*
 * Maps a device-list index to that device's key through the supplied function.
 */
package com.taldemex.cabinet

class TvEquipmentItemsKey(
    private val key: (RemoteDevice) -> Any,
    private val items: List<RemoteDevice>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
