/*
 * Renders one audio-source chip from a lazy list index. The index picks an option string from
 * items, and the chip is selected when that string equals the current value of audioSourceState.
 * The click handler is built by BluetoothAudioPanelSetAudioSource from the option, the
 * preferences, the profile key and every panel state holder. It is remembered, so it is rebuilt
 * only when one of those inputs changes.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Элемент списка источников звука в BluetoothAudioPanel: чип, выбранный, если источник
 * совпадает с текущим.
 */
class AudioSourceItemContent(
    private val items: List<String>,
    private val audioSourceState: androidx.compose.runtime.MutableState<String>,
    private val prefs: android.content.SharedPreferences,
    private val profileKey: String,
    private val eqState: androidx.compose.runtime.MutableState<EqPreset>,
    private val roleState: androidx.compose.runtime.MutableState<String>,
    private val syncDelayState: androidx.compose.runtime.MutableIntState,
    private val syncEnabledState: androidx.compose.runtime.MutableState<Boolean>,
    private val targetTvSlotState: androidx.compose.runtime.MutableIntState,
    private val atmosEnabledState: androidx.compose.runtime.MutableState<Boolean>,
    private val atmosModeState: androidx.compose.runtime.MutableState<String>,
    private val atmosHeightState: androidx.compose.runtime.MutableIntState,
    private val atmosCenterState: androidx.compose.runtime.MutableIntState,
    private val atmosWidthState: androidx.compose.runtime.MutableIntState,
    private val atmosBassState: androidx.compose.runtime.MutableIntState,
) {
    @Composable
    operator fun invoke(it: LazyItemScope, index: Int) {
        // An index outside 0 until items.size throws IndexOutOfBoundsException.
        val option = items[index]
        // Reading value here subscribes this item to audioSourceState, so a change of source
        // recomposes it. For example, with the state "A" only the chip whose option is "A" shows
        // as selected.
        val selected = audioSourceState.value == option
        // The keys are the option and each holder. If this index maps to a different option, or
        // any holder is a new instance, the cached handler is dropped and a new one is built.
        val onClick = remember(
            audioSourceState, option, prefs, profileKey, eqState, roleState, syncDelayState,
            syncEnabledState, targetTvSlotState, atmosEnabledState, atmosModeState, atmosHeightState,
            atmosCenterState, atmosWidthState, atmosBassState,
        ) {
            // The holders are passed instead of their values, so building the handler reads no
            // state and adds no subscription beyond the one above.
            BluetoothAudioPanelSetAudioSource(
                item = option,
                audioSource = audioSourceState,
                prefs = prefs,
                profileKey = profileKey,
                eq = eqState,
                role = roleState,
                syncDelay = syncDelayState,
                syncEnabled = syncEnabledState,
                targetTvSlot = targetTvSlotState,
                atmosEnabled = atmosEnabledState,
                atmosMode = atmosModeState,
                atmosHeight = atmosHeightState,
                atmosCenter = atmosCenterState,
                atmosWidth = atmosWidthState,
                atmosBass = atmosBassState,
            )
        }
        // The option string is also the chip's visible label.
        RemoteChip(
            text = option,
            selected = selected,
            onClick = onClick,
        )
    }
}
