/*
 * Renders the device at a given index as a card within a lazy item scope, marking it selected when
 * it matches the current selection and routing taps back through onSelectDevice.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class DeviceItemContent(
    private val items: List<RemoteDevice>,
    private val selectedDevice: RemoteDevice?,
    private val onSelectDevice: (RemoteDevice) -> Unit,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        with(scope) {
            val device = items[index]
            // A null selection yields false, so no card is marked.
            val selected = selectedDevice?.sameRemoteDevice(device) == true
            // The select action is remembered per callback and device, so it is rebuilt only when
            // either changes.
            DeviceFoundCard(
                device = device,
                selected = selected,
                onSelect = remember(onSelectDevice, device) { TvEquipmentDeviceSelectAction(onSelectDevice, device) },
            )
        }
    }
}
