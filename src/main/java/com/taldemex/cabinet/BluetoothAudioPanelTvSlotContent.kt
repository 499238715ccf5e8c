/*
 * Composable row for a lazy list of TV slots. Each row index maps to a slot number, shown as a
 * chip labelled with that slot's name. Tapping a chip makes that slot the target and saves the
 * full profile under the profile key. A chip is selected while the shared target state equals its
 * slot.
 */
package com.taldemex.cabinet

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class BluetoothAudioPanelTvSlotContent(
    private val items: List<Int>,
    private val targetTvSlot: MutableIntState,
    private val prefs: SharedPreferences,
    private val profileKey: String,
    private val eq: MutableState<List<Int>>,
    private val role: MutableState<String>,
    private val syncDelay: MutableIntState,
    private val audioSource: MutableState<String>,
    private val syncEnabled: MutableState<Boolean>,
    private val atmosEnabled: MutableState<Boolean>,
    private val atmosMode: MutableState<String>,
    private val atmosHeight: MutableIntState,
    private val atmosCenter: MutableIntState,
    private val atmosWidth: MutableIntState,
    private val atmosBass: MutableIntState,
    private val tvSlotNames: List<String>,
    private val tvSlots: List<RemoteDevice>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items holds slot numbers, not positions. The index only picks the row, and the slot is
        // what gets shown, compared and stored.
        val slot = items[index]
        // The label is one-based for display, so slot 0 reads as TV 1, followed by the text
        // tvSlotLabel builds from the names and devices.
        val label = "TV ${slot + 1}: ${tvSlotLabel(tvSlotNames, tvSlots, slot)}"
        // The click lambda is remembered with the slot and every state as keys, so it is rebuilt
        // only when one of those changes.
        RemoteChip(
            text = label,
            selected = targetTvSlot.intValue == slot,
            onClick = remember(
                targetTvSlot, slot, prefs, profileKey, eq, role, syncDelay,
                audioSource, syncEnabled, atmosEnabled, atmosMode, atmosHeight, atmosCenter, atmosWidth, atmosBass
            ) {
                {
                    // The target is set before saving so the targetTvSlot passed to
                    // saveCurrentProfile already holds this slot.
                    targetTvSlot.intValue = slot
                    saveCurrentProfile(
                        prefs = prefs,
                        profileKey = profileKey,
                        eq = eq,
                        role = role,
                        syncDelay = syncDelay,
                        audioSource = audioSource,
                        syncEnabled = syncEnabled,
                        targetTvSlot = targetTvSlot,
                        atmosEnabled = atmosEnabled,
                        atmosMode = atmosMode,
                        atmosHeight = atmosHeight,
                        atmosCenter = atmosCenter,
                        atmosWidth = atmosWidth,
                        atmosBass = atmosBass
                    )
                }
            }
        )
    }
}
