/*
 * Maps a device-list index to that device's content type through the supplied function.
 */
package com.taldemex.cabinet

class TvEquipmentItemsContentType(
    private val contentType: (RemoteDevice) -> Any?,
    private val items: List<RemoteDevice>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
