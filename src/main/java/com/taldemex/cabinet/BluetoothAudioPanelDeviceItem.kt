/*
 * Draws one tappable row in a lazy list of Bluetooth devices. The instance holds the lists and
 * callbacks, and the list calls invoke with an index into items. A row counts as selected when its
 * address matches current's, which sets its background, border and trailing mark. A tap saves a
 * reordered device list through onSaveDevices and reports through onMessage. It then reads
 * targetTvSlotState and warns if that slot is not in tvSlots.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class BluetoothAudioPanelDeviceItem(
    private val items: List<BluetoothRemoteDevice>,
    private val current: BluetoothRemoteDevice?,
    private val devices: List<BluetoothRemoteDevice>,
    private val selectedSlot: Int,
    private val onSaveDevices: (List<BluetoothRemoteDevice>) -> Unit,
    private val onMessage: (String) -> Unit,
    private val tvSlotNames: List<String>,
    private val tvSlots: List<Int>,
    private val targetTvSlotState: MutableIntState
) {
@Composable
operator fun invoke(scope: LazyItemScope, index: Int) {
// Throws if index is outside items.
val device = items[index]
    // Selection compares addresses, not object identity, so a separate object with the current
    // device's address still shows as selected.
    val selected = current?.address == device.address
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(13.dp))
            .background(if (selected) Color(0xFF0A2A45) else RemotePanel2)
            .border(1.dp, if (selected) RemoteBlue else RemoteLine, RoundedCornerShape(13.dp))
            .clickable {
                // The chosen device moves to the front of the saved list
                val next = devices
                    .filterNot { it.address == device.address }
                    .toMutableList()
                // Every entry with the same address is removed first, so the device appears once.
                // For saved [A, B, C] and a tap on C, next becomes [C, A, B]. A device not yet
                // saved is just prepended.
                next.add(0, device)
                onSaveDevices(next)
                // The slot is shown one-based, so selectedSlot 0 reads as 1.
                onMessage("BT в слоте ${selectedSlot + 1}: ${device.name}")

                // The state is read when the tap happens, so it gives the latest target slot and
                // not the value seen at composition.
                val targetSlot = targetTvSlotState.intValue

                // This only shows a warning, and the save above has already run. A target of 2
                // with tvSlots [0, 1] reports input 3.
                if (targetSlot !in tvSlots) {
                    onMessage("Выбранный вход ${targetSlot + 1} не найден на TV")
                }
            }
            .padding(horizontal = 10.dp, vertical = 8.dp)
    ) {
        // Weight 1 gives the text column the remaining width, which keeps the trailing mark at the
        // end of the row.
        Column(Modifier.weight(1f)) {
            Text(
                device.name,
                color = RemoteText,
                fontSize = 13.sp,
                fontWeight = FontWeight.Black,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                device.address,
                color = RemoteSoft,
                fontSize = 9.sp
            )
        }
        Text(
            if (selected) "✓" else "›",
            color = if (selected) RemoteGreen else RemoteSoft,
            fontSize = 17.sp,
            fontWeight = FontWeight.Black
        )
    }
}
}
