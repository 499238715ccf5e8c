/*
 * Click handler for one role option. It puts the option's string into the shared role state, then
 * saves every profile setting it holds to the preferences under the profile key.
 */
package com.taldemex.cabinet

import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Every state except role is carried unchanged and used only as an argument to the save call.
 */
internal class BluetoothAudioPanelSetRole(
    private val item: String,
    private val role: MutableState<String>,
    private val prefs: SharedPreferences,
    private val profileKey: String,
    private val eq: MutableState<List<Int>>,
    private val syncDelay: MutableIntState,
    private val audioSource: MutableState<String>,
    private val syncEnabled: MutableState<Boolean>,
    private val targetTvSlot: MutableIntState,
    private val atmosEnabled: MutableState<Boolean>,
    private val atmosMode: MutableState<String>,
    private val atmosHeight: MutableIntState,
    private val atmosCenter: MutableIntState,
    private val atmosWidth: MutableIntState,
    private val atmosBass: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // The role is updated ahead of the save, so the role object passed to saveCurrentProfile
        // already holds the new choice. In the reverse order, the old role would be the one saved.
        role.value = item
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
