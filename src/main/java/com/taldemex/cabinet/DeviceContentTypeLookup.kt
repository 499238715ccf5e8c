/*
 * Turns a per-device content-type function into an index-based one by reading items[index].
 */
package com.taldemex.cabinet

internal class DeviceContentTypeLookup(
    private val contentType: (RemoteDevice) -> Any?,
    private val items: List<RemoteDevice>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
