/*
 * Click handler that puts one Bluetooth device into the chosen audio slot. It saves the resulting
 * list of five slots through a callback, then reports the assignment and the current TV target as
 * a message.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.MutableIntState

internal class BluetoothAudioPanelAssignDevice(
    private val devices: List<BluetoothRemoteDevice?>,
    private val onSaveDevices: (List<BluetoothRemoteDevice?>) -> Unit,
    private val onMessage: (String) -> Unit,
    private val selectedSlot: Int,
    private val device: BluetoothRemoteDevice,
    private val targetTvSlot: MutableIntState,
    private val tvSlotNames: List<String>,
    private val tvSlots: List<RemoteDevice>
) : () -> Unit {
    override fun invoke() {
        val next = devices.toMutableList()
        // Pad with empty slots so the selected slot exists, then keep only the five audio slots
        while (next.size < 5) {
            next += null
        }
        next[selectedSlot] = device
        onSaveDevices(next.take(5))
        // Slots are zero-based, and the message adds one, so slot 3 reads as Audio module 4.
        onMessage("Audio module ${selectedSlot + 1}: ${device.name} -> ${tvSlotLabel(tvSlotNames, tvSlots, targetTvSlot.intValue)}")
    }
}
