/*
 * Content-type function that gives null for every device.
 */
package com.taldemex.cabinet

object TvEquipmentItemsNullContentType : (RemoteDevice) -> Nothing? {
    override fun invoke(value: RemoteDevice): Nothing? = null
}
