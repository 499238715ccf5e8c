/*
 * Builds the Compose panel for a remote's Bluetooth audio settings. It lists the phone's bonded
 * Bluetooth devices, lets the user put the first saved device into one of five module slots, and
 * edits a sound profile: role, source, TV input, equalizer, sync delay and Atmos. Each profile
 * value has its own remembered state, seeded from one JSON object in private SharedPreferences,
 * and saveCurrentProfile writes all of them back together. Saved devices and module slots are
 * stored as JSON arrays under their own keys in the same file. On Android 12 and later, bonded
 * devices are read only once BLUETOOTH_CONNECT is granted.
 */
package com.taldemex.cabinet

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONArray
import org.json.JSONObject

/**
 * These are aliases only and add no checks, so an EqPreset is any List<Int> and a TvAudioSource is
 * any String.
 */
typealias EqPreset = List<Int>
typealias BluetoothLocalEq = List<Int>
typealias BluetoothAudioRole = String
typealias TvAudioSource = String

/**
 * As a data class it compares by name and address; the panel uses the address as the lazy-list key
 * for bonded devices.
 */
data class BluetoothRemoteDevice(val name: String, val address: String)

/** The TV's name in [slot], else its host; a slot without a TV reads "нет TV". */
fun tvSlotLabel(tvSlotNames: List<String>, tvSlots: List<RemoteDevice>, slot: Int): String =
    tvSlotNames.getOrNull(slot)?.takeIf { it.isNotBlank() } ?: tvSlots.getOrNull(slot)?.host ?: "нет TV"

/**
 * Reading the state's value inside composition subscribes the caller, so it recomposes when the
 * Atmos mode changes.
 */
fun bluetoothAudioPanelAtmosMode(atmosMode: MutableState<String>): String = atmosMode.value

/**
 * Writes all twelve values on every call, so a caller changing one setting must still pass every
 * state. Passing the state holders rather than values means the function stores whatever they hold
 * at the moment it runs.
 */
fun saveCurrentProfile(
    prefs: SharedPreferences, profileKey: String, eq: MutableState<List<Int>>, role: MutableState<String>, syncDelay: MutableIntState,
    audioSource: MutableState<String>, syncEnabled: MutableState<Boolean>, targetTvSlot: MutableIntState, atmosEnabled: MutableState<Boolean>,
    atmosMode: MutableState<String>, atmosHeight: MutableIntState, atmosCenter: MutableIntState, atmosWidth: MutableIntState, atmosBass: MutableIntState
) {
    // These keys must match the opt* reads in BluetoothAudioPanel; a key renamed on one side only
    // makes the next load fall back to that field's default.
    val profile = JSONObject()
        .put("eq", JSONArray(eq.value))
        .put("role", role.value)
        .put("syncDelay", syncDelay.intValue)
        .put("audioSource", audioSource.value)
        .put("syncEnabled", syncEnabled.value)
        .put("targetTvSlot", targetTvSlot.intValue)
        .put("atmosEnabled", atmosEnabled.value)
        .put("atmosMode", atmosMode.value)
        .put("atmosHeight", atmosHeight.intValue)
        .put("atmosCenter", atmosCenter.intValue)
        .put("atmosWidth", atmosWidth.intValue)
        .put("atmosBass", atmosBass.intValue)
    // apply() updates the in-memory preferences at once and writes to disk in the background, so
    // the call does not block the click handler.
    prefs.edit().putString(profileKey, profile.toString()).apply()
}

/**
 * One preferences file holds three entries: the profile object, the saved-device array and the
 * module-slot array.
 */
private const val BT_PREFS = "ru_mobile_bt_audio"
private const val BT_PROFILE_KEY = "bt_audio_profile"
private const val BT_SAVED_DEVICES = "bt_saved_devices"
private const val BT_AUDIO_MODULES = "bt_audio_modules"
/**
 * These strings are stored in the profile as the chosen values and also serve as lazy-row keys.
 * The first entry of each list is the default when the profile has no value.
 */
private val btRoles = listOf("Стерео", "Левый", "Правый", "Тыл", "Сабвуфер")
private val btAudioSources = listOf("TV", "HDMI ARC", "Оптика", "Приложение")
private val btAtmosModes = listOf("Кино", "Музыка", "Игры", "Ночь")
/**
 * The band count sets the default equalizer length, one 0 dB entry per band, and the number of
 * equalizer steppers.
 */
private val btEqBands = listOf("Низкие", "Средние", "Высокие")

/**
 * Entries that are JSON null, or not objects, become null, so positions are kept. For example,
 * [{"name":"A","address":"X"},null] loads as [BluetoothRemoteDevice("A","X"), null]. A missing
 * name or address, or a stored string that is not a JSON array, throws JSONException.
 */
private fun loadBtDevices(prefs: SharedPreferences, key: String): List<BluetoothRemoteDevice?> {
    val array = JSONArray(prefs.getString(key, "[]"))
    return List(array.length()) { i -> array.optJSONObject(i)?.let { BluetoothRemoteDevice(it.getString("name"), it.getString("address")) } }
}

/**
 * A null entry is written as JSONObject.NULL, so an empty module slot keeps its index when
 * loadBtDevices reads the array back.
 */
private fun saveBtDevices(prefs: SharedPreferences, key: String, devices: List<BluetoothRemoteDevice?>) {
    val array = JSONArray()
    devices.forEach { d -> array.put(d?.let { JSONObject().put("name", it.name).put("address", it.address) } ?: JSONObject.NULL) }
    prefs.edit().putString(key, array.toString()).apply()
}

/** The platform's bonded Bluetooth devices; none when the device has no adapter. */
private fun bondedBluetoothDevices(context: Context): List<BluetoothRemoteDevice> =
    context.getSystemService(BluetoothManager::class.java)?.adapter?.bondedDevices.orEmpty()
        .map { BluetoothRemoteDevice(it.name ?: it.address, it.address) }

/** A labelled value with −/+ buttons; [onStep] gets −1 or +1. */
@Composable
private fun BluetoothAudioStepper(label: String, value: String, onStep: (Int) -> Unit) {
    // The test tag is the label itself, so UI tests find each stepper row by its visible label.
    Row(Modifier.fillMaxWidth().testTag(label), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("$label: $value", color = RemoteText, fontSize = 12.sp, modifier = Modifier.weight(1f))
        RemoteMiniCommand("−") { onStep(-1) }
        RemoteMiniCommand("+") { onStep(1) }
    }
}

@Composable
private fun BluetoothAudioTitle(text: String) {
    Text(text, color = RemoteSoft, fontSize = 11.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(top = 10.dp, bottom = 4.dp))
}

/** The remote's Bluetooth audio panel; [tvSlots] are the remote's known TVs. */
@Composable
fun BluetoothAudioPanel(tvSlots: List<RemoteDevice>) {
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences(BT_PREFS, Context.MODE_PRIVATE) }
    val profileKey = BT_PROFILE_KEY
    // The getString default "{}" makes the !! hold when the key is absent. A stored value that is
    // not a JSON object throws here. Because of remember, the profile is parsed once each time the
    // panel enters composition.
    val profile = remember { JSONObject(prefs.getString(profileKey, "{}")!!) }
    // The stored array is taken at its own length; with no stored array, every band in btEqBands
    // starts at 0.
    val eq = remember { mutableStateOf(profile.optJSONArray("eq")?.let { a -> List(a.length()) { a.getInt(it) } } ?: btEqBands.map { 0 }) }
    val role = remember { mutableStateOf(profile.optString("role", btRoles[0])) }
    val syncDelay = remember { mutableIntStateOf(profile.optInt("syncDelay", 0)) }
    val audioSource = remember { mutableStateOf(profile.optString("audioSource", btAudioSources[0])) }
    val syncEnabled = remember { mutableStateOf(profile.optBoolean("syncEnabled", false)) }
    val targetTvSlot = remember { mutableIntStateOf(profile.optInt("targetTvSlot", 0)) }
    val atmosEnabled = remember { mutableStateOf(profile.optBoolean("atmosEnabled", false)) }
    val atmosMode = remember { mutableStateOf(profile.optString("atmosMode", btAtmosModes[0])) }
    // The four Atmos levels start at 5, the middle of the 0..10 range their steppers enforce.
    val atmosHeight = remember { mutableIntStateOf(profile.optInt("atmosHeight", 5)) }
    val atmosCenter = remember { mutableIntStateOf(profile.optInt("atmosCenter", 5)) }
    val atmosWidth = remember { mutableIntStateOf(profile.optInt("atmosWidth", 5)) }
    val atmosBass = remember { mutableIntStateOf(profile.optInt("atmosBass", 5)) }
    val save = {
        saveCurrentProfile(prefs, profileKey, eq, role, syncDelay, audioSource, syncEnabled, targetTvSlot, atmosEnabled, atmosMode, atmosHeight, atmosCenter, atmosWidth, atmosBass)
    }
    // Saved devices drop null entries, because only the first one is used. Modules keep their
    // nulls so that list index equals slot number.
    val savedDevices = remember { mutableStateOf(loadBtDevices(prefs, BT_SAVED_DEVICES).filterNotNull()) }
    val modules = remember { mutableStateOf(loadBtDevices(prefs, BT_AUDIO_MODULES)) }
    // The selected module slot is not saved and starts at 0 each time the panel enters
    // composition.
    val selectedSlot = remember { mutableIntStateOf(0) }
    val messages = remember { mutableStateOf(listOf<String>()) }
    // Only the last three messages are kept: with [a, b, c] shown, adding d leaves [b, c, d].
    val onMessage: (String) -> Unit = { messages.value = (messages.value + it).takeLast(3) }
    val tvSlotNames = tvSlots.map { it.name }
    // TV inputs are chosen by index into tvSlots, and these indices double as the lazy-row keys.
    val slotNumbers = tvSlots.indices.toList()

    // Bonded devices need BLUETOOTH_CONNECT from Android 12 on; it is asked for once when the panel opens.
    val permitted = remember {
        // Below API 31 the permission does not exist, so access counts as granted without asking.
        mutableStateOf(Build.VERSION.SDK_INT < Build.VERSION_CODES.S || context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
    }
    // The permission result updates permitted, which re-keys platformDevices below, so the bonded
    // list is read as soon as the user grants access.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { permitted.value = it }
    // LaunchedEffect(Unit) asks at most once per entry into composition; after a denial, the panel
    // shows "Нет доступа к Bluetooth" until it is reopened.
    LaunchedEffect(Unit) { if (!permitted.value) permission.launch(Manifest.permission.BLUETOOTH_CONNECT) }
    // The bonded list is cached and re-read only when permitted changes, not on every
    // recomposition.
    val platformDevices = remember(permitted.value) { if (permitted.value) bondedBluetoothDevices(context) else emptyList() }

    Column(Modifier.fillMaxWidth().padding(top = 8.dp)) {
        messages.value.forEach { Text(it, color = RemoteGreen, fontSize = 12.sp) }
        // The height is capped at 640 dp, so longer content scrolls inside this list.
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 640.dp).testTag("bt_audio_panel"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            item { BluetoothAudioTitle("Bluetooth-устройства") }
            // One empty-state text covers both cases: no permission, or permission but no bonded
            // devices.
            if (platformDevices.isEmpty()) item { Text(if (permitted.value) "Нет сопряжённых устройств" else "Нет доступа к Bluetooth", color = RemoteSoft, fontSize = 12.sp) }
            // The device rows treat the first saved device as current, and their callback replaces
            // the whole saved list and persists it at once.
            val deviceItem = BluetoothAudioPanelDeviceItem(
                platformDevices, savedDevices.value.firstOrNull(), savedDevices.value, selectedSlot.intValue,
                { savedDevices.value = it; saveBtDevices(prefs, BT_SAVED_DEVICES, it) }, onMessage, tvSlotNames, slotNumbers, targetTvSlot
            )
            // Compose requires unique lazy keys, so each bonded device's address must occur only
            // once in platformDevices.
            items(
                count = platformDevices.size,
                key = BluetoothAudioPanelItemKey({ (it as BluetoothRemoteDevice).address }, platformDevices),
                contentType = BluetoothAudioPanelItemContentType(BluetoothAudioPanelDeviceNullContentType, platformDevices)
            ) { i -> deviceItem(this, i) }
            item {
                BluetoothAudioTitle("Аудиомодули")
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // There are always five slots, however long the stored module list is;
                    // getOrNull shows "—" for an empty or missing slot.
                    for (slot in 0 until 5) {
                        RemoteChip("${slot + 1}: ${modules.value.getOrNull(slot)?.name ?: "—"}", selectedSlot.intValue == slot, Modifier.fillMaxWidth()) { selectedSlot.intValue = slot }
                    }
                    // The button is disabled when nothing is saved; the null check below repeats
                    // that guard inside the click handler.
                    val current = savedDevices.value.firstOrNull()
                    RemoteActionButton(
                        "В модуль ${selectedSlot.intValue + 1}: ${current?.name ?: "выберите устройство"}",
                        {
                            // The assign helper is built and invoked at once with (). Its callback
                            // replaces the module list and persists it under BT_AUDIO_MODULES.
                            if (current != null) BluetoothAudioPanelAssignDevice(
                                modules.value, { modules.value = it; saveBtDevices(prefs, BT_AUDIO_MODULES, it) }, onMessage,
                                selectedSlot.intValue, current, targetTvSlot, tvSlotNames, tvSlots
                            )()
                        },
                        Modifier.fillMaxWidth(), current != null
                    )
                }
            }
            item {
                BluetoothAudioTitle("Роль")
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each chip row gets the state it selects, plus prefs, the profile key and all
                    // the other profile states, matching saveCurrentProfile's parameter set.
                    val content = RoleItemContent(btRoles, role, prefs, profileKey, eq, syncDelay, audioSource, syncEnabled, targetTvSlot, atmosEnabled, atmosMode, atmosHeight, atmosCenter, atmosWidth, atmosBass)
                    items(count = btRoles.size, key = RoleKeySelector({ it }, btRoles), contentType = RoleContentTypeSelector(RoleNullContentType, btRoles)) { i -> content(this, i) }
                }
                BluetoothAudioTitle("Источник звука")
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    val content = AudioSourceItemContent(btAudioSources, audioSource, prefs, profileKey, eq, role, syncDelay, syncEnabled, targetTvSlot, atmosEnabled, atmosMode, atmosHeight, atmosCenter, atmosWidth, atmosBass)
                    items(count = btAudioSources.size, key = AudioSourceKeySelector({ it }, btAudioSources), contentType = AudioSourceContentTypeSelector(AudioSourceNullContentType, btAudioSources)) { i -> content(this, i) }
                }
                BluetoothAudioTitle("Вход TV")
                // With no known TVs, this text shows and the row below has no items.
                if (slotNumbers.isEmpty()) Text("Нет известных TV", color = RemoteSoft, fontSize = 12.sp)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    val content = BluetoothAudioPanelTvSlotContent(
                        slotNumbers, targetTvSlot, prefs, profileKey, eq, role, syncDelay, audioSource, syncEnabled,
                        atmosEnabled, atmosMode, atmosHeight, atmosCenter, atmosWidth, atmosBass, tvSlotNames, tvSlots
                    )
                    items(count = slotNumbers.size, key = BluetoothAudioPanelTvSlotItemKey({ it }, slotNumbers), contentType = BluetoothAudioPanelTvSlotItemContentType(BluetoothAudioPanelTvSlotNullContentType, slotNumbers)) { i -> content(this, i) }
                }
            }
            item {
                BluetoothAudioTitle("Эквалайзер")
                btEqBands.forEachIndexed { band, name ->
                    BluetoothAudioStepper(name, "${eq.value[band]} дБ") { step ->
                        eq.value = eq.value.toMutableList().also { it[band] = (it[band] + step).coerceIn(-12, 12) }
                        save()
                    }
                }
                BluetoothAudioTitle("Синхронизация с TV")
                RemoteChip("Синхронизация", syncEnabled.value) { syncEnabled.value = !syncEnabled.value; save() }
                BluetoothAudioStepper("Задержка", "${syncDelay.intValue} мс") { step ->
                    syncDelay.intValue = (syncDelay.intValue + step * 10).coerceIn(0, 500)
                    save()
                }
            }
            item {
                BluetoothAudioTitle("Dolby Atmos")
                RemoteChip("Atmos", atmosEnabled.value) { atmosEnabled.value = !atmosEnabled.value; save() }
                LazyRow(Modifier.padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    val content = BluetoothAudioPanelItemContent(btAtmosModes, atmosMode, prefs, profileKey, eq, role, syncDelay, audioSource, syncEnabled, targetTvSlot, atmosEnabled, atmosHeight, atmosCenter, atmosWidth, atmosBass)
                    items(count = btAtmosModes.size, key = BluetoothAudioPanelItemKey({ it }, btAtmosModes), contentType = BluetoothAudioPanelItemContentType(BluetoothAudioPanelAtmosModeNullContentType, btAtmosModes)) { i -> content(this, i) }
                }
                // The four Atmos levels share one stepper shape; each press moves 1 within 0..10
                // and saves the whole profile.
                listOf("Высота" to atmosHeight, "Центр" to atmosCenter, "Ширина" to atmosWidth, "Бас" to atmosBass).forEach { (label, state) ->
                    BluetoothAudioStepper(label, "${state.intValue}") { step ->
                        state.intValue = (state.intValue + step).coerceIn(0, 10)
                        save()
                    }
                }
            }
        }
    }
}
