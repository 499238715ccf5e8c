package com.taldemex.cabinet

import android.content.SharedPreferences
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

typealias EqPreset = List<Int>
typealias BluetoothLocalEq = List<Int>
typealias BluetoothAudioRole = String
typealias TvAudioSource = String

data class BluetoothRemoteDevice(val name: String, val address: String)

fun tvSlotLabel(tvSlotNames: List<String>, tvSlots: List<RemoteDevice>, slot: Int): String = TODO("issue 9")

fun bluetoothAudioPanelAtmosMode(atmosMode: MutableState<String>): String = atmosMode.value

fun saveCurrentProfile(
    prefs: SharedPreferences, profileKey: String, eq: MutableState<List<Int>>, role: MutableState<String>, syncDelay: MutableIntState,
    audioSource: MutableState<String>, syncEnabled: MutableState<Boolean>, targetTvSlot: MutableIntState, atmosEnabled: MutableState<Boolean>,
    atmosMode: MutableState<String>, atmosHeight: MutableIntState, atmosCenter: MutableIntState, atmosWidth: MutableIntState, atmosBass: MutableIntState
) {
    TODO("issue 9")
}

/** The remote's Bluetooth audio panel; [tvSlots] are the remote's known TVs. */
@Composable
fun BluetoothAudioPanel(tvSlots: List<RemoteDevice>) {
    Text("Bluetooth audio", color = RemoteText)
}
