/*
 * Zero-argument action that passes its fixed device to the selection callback each time it runs.
 */
package com.taldemex.cabinet

class TvEquipmentDeviceSelectAction(
    private val onSelectDevice: (RemoteDevice) -> Unit,
    private val device: RemoteDevice,
) : () -> Unit {
    override fun invoke() {
        onSelectDevice(device)
    }
}
