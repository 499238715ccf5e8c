/*
 * Renders one chip per string in items for a lazy list, marking as selected the entry equal to the
 * mode derived from atmosMode. Each chip's click handler is a BluetoothAudioPanelSetAtmosMode
 * built from that string plus the preferences, profile key and every audio state object held here.
 * The handler gets references to the caller's Compose state objects, not copies.
 */
package com.taldemex.cabinet

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class BluetoothAudioPanelItemContent(
    private val items: List<String>,
    private val atmosMode: androidx.compose.runtime.MutableState<String>,
    private val prefs: SharedPreferences,
    private val profileKey: String,
    private val eq: androidx.compose.runtime.MutableState<BluetoothLocalEq>,
    private val role: androidx.compose.runtime.MutableState<BluetoothAudioRole>,
    private val syncDelay: androidx.compose.runtime.MutableIntState,
    private val audioSource: androidx.compose.runtime.MutableState<TvAudioSource>,
    private val syncEnabled: androidx.compose.runtime.MutableState<Boolean>,
    private val targetTvSlot: androidx.compose.runtime.MutableIntState,
    private val atmosEnabled: androidx.compose.runtime.MutableState<Boolean>,
    private val atmosHeight: androidx.compose.runtime.MutableIntState,
    private val atmosCenter: androidx.compose.runtime.MutableIntState,
    private val atmosWidth: androidx.compose.runtime.MutableIntState,
    private val atmosBass: androidx.compose.runtime.MutableIntState,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException if index is outside items, so the list's item count
        // must match items.size.
        val item = items[index]
        // The match is on the whole string: with items ["A", "B"] and a derived mode of "B", only
        // the second chip is selected.
        val selected = bluetoothAudioPanelAtmosMode(atmosMode) == item
        // A new action object is built on each composition of this item, so it always carries the
        // current item string.
        val action = BluetoothAudioPanelSetAtmosMode(item, atmosMode, prefs, profileKey, eq, role, syncDelay, audioSource, syncEnabled, targetTvSlot, atmosEnabled, atmosHeight, atmosCenter, atmosWidth, atmosBass)
        RemoteChip(item, selected, onClick = action)
    }
}
