/*
 * Loads IPTV categories from the backend, lets the user play channels in four modes, and binds
 * spoken phrases or drawn gestures to channel ids. Playback goes through the single ExoPlayer in
 * IptvPlayback, and each play also starts IptvPlaybackService with ACTION_REFRESH. Bindings and
 * gesture steps are three JSON-object strings in SharedPreferences, read once at first composition
 * and rewritten after each change. A phrase or a drawn path is looked up in those maps and played
 * like a tapped channel; picture-in-picture shows only the playing name.
 */
package com.taldemex.cabinet

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.speech.RecognizerIntent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

data class Spi4kaRemoteCategory(val title: String, val channels: List<Spi4kaRemoteChannel>)

/**
 * Playback prefers playableUrl and falls back to playbackUrl when it is blank.
 */
data class Spi4kaRemoteChannel(val id: String, val name: String, val playbackUrl: String, val playableUrl: String)

/**
 * The entries list feeds the mode row, and the chosen value selects the body of the when in
 * NativeIptvAdminApp.
 */
enum class Spi4kaMobileMode(val title: String) { Channels("Каналы"), Categories("Категории"), Picker("Привязки"), Gestures("Жесты") }

/** A gesture that can be bound to a channel; its shape is the steps (arrows) the user adds to it. */
enum class DrawingGesture(val title: String) { Circle("Круг"), Check("Галочка"), Zigzag("Зигзаг") }

/**
 * Shows the channel name over the given title, with two commands handing the channel to the voice
 * and gesture callbacks.
 */
@Composable
fun Spi4kaChannelPickerRow(title: String, channel: Spi4kaRemoteChannel, onVoice: (Spi4kaRemoteChannel) -> Unit, onGesture: (Spi4kaRemoteChannel) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(channel.name, color = RemoteText, fontWeight = FontWeight.Black, fontSize = 12.sp)
            Text(title, color = RemoteSoft, fontSize = 10.sp)
        }
        RemoteMiniCommand("Голос") { onVoice(channel) }
        RemoteMiniCommand("Жест") { onGesture(channel) }
    }
}

/** The channel list of the program's backend; stream paths are resolved against its base URL. */
suspend fun loadSpi4kaCategories(): List<Spi4kaRemoteCategory> {
    // A path starting with a slash gets the base URL, trailing slashes trimmed, in front, e.g.
    // base B/ and path /s give B/s; anything else, including a missing field read by optString, is
    // kept as is.
    fun url(path: String) = if (path.startsWith("/")) CabinetBackend.baseUrl.trimEnd('/') + path else path
    // A category or channel without title, id or name makes getString throw, failing the whole
    // load; a missing channels array gives an empty category.
    return CabinetBackend.list("GET", "/api/v1/iptv/categories").map { category ->
        val channels = category.optJSONArray("channels") ?: JSONArray()
        Spi4kaRemoteCategory(category.getString("title"), List(channels.length()) { i ->
            val c = channels.getJSONObject(i)
            Spi4kaRemoteChannel(c.getString("id"), c.getString("name"), url(c.optString("playback_url")), url(c.optString("playable_url")))
        })
    }
}

/** A string map kept in prefs as one JSON object (phrase or gesture -> channel id, gesture -> steps). */
private fun SharedPreferences.spi4kaMap(key: String): Map<String, String> =
    JSONObject(getString(key, null) ?: "{}").let { json -> json.keys().asSequence().associateWith { json.getString(it) } }

/** Whether the activity shows in picture-in-picture; MainActivity keeps it current. */
object PlaybackUiState {
    /**
     * Held in Compose state, so composables reading it recompose when it flips.
     */
    var pipMode by mutableStateOf(false)
}

/** The one media3 ExoPlayer of the IPTV screen, shared with IptvPlaybackService. */
object IptvPlayback {
    /**
     * Built on first use from the application context and kept until release nulls it, after which
     * player builds a new one.
     */
    private var exoPlayer: ExoPlayer? = null

    fun player(context: Context): Player =
        exoPlayer ?: ExoPlayer.Builder(context.applicationContext).build().also { exoPlayer = it }

    /**
     * Reports playWhenReady, so it is true while buffering too, and false before any player
     * exists.
     */
    fun isPlaying(): Boolean = exoPlayer?.playWhenReady == true

    fun isMuted(): Boolean = exoPlayer?.volume == 0f

    fun play(context: Context) {
        player(context).play()
    }

    fun pause(context: Context) {
        player(context).pause()
    }

    fun toggleMute(context: Context) {
        val player = player(context)
        // Flips between silent and full volume; any other volume counts as not muted and becomes
        // 0.
        player.volume = if (player.volume == 0f) 1f else 0f
    }

    fun playUrl(context: Context, url: String) {
        val player = player(context)
        // Replaces whatever item was set, so a new channel cuts off the old one.
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        player.play()
    }

    fun stop(context: Context? = null) {
        // Stops and empties the player but keeps the instance, unlike release.
        exoPlayer?.stop()
        exoPlayer?.clearMediaItems()
    }

    fun release() {
        exoPlayer?.release()
        exoPlayer = null
    }
}

@Composable
fun NativeIptvAdminApp() {
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("spi4ka_iptv", Context.MODE_PRIVATE) }
    var categories by remember { mutableStateOf(emptyList<Spi4kaRemoteCategory>()) }
    var loading by remember { mutableStateOf(true) }
    var message by remember { mutableStateOf("") }
    // nowPlaying and mode survive activity recreation through rememberSaveable; the other state
    // starts over from the backend and prefs.
    var nowPlaying by rememberSaveable { mutableStateOf("") }
    var mode by rememberSaveable { mutableStateOf(Spi4kaMobileMode.Channels) }
    val categoryIndex = remember { mutableIntStateOf(0) }
    val expandedCategories = remember { mutableStateOf(setOf<String>()) }
    var drawingGesture by remember { mutableStateOf(DrawingGesture.Circle) }
    var voice by remember { mutableStateOf(prefs.spi4kaMap("voice")) }
    var steps by remember { mutableStateOf(prefs.spi4kaMap("gesture_steps")) }
    var gestures by remember { mutableStateOf(prefs.spi4kaMap("gesture_channels")) }
    var voiceTarget by remember { mutableStateOf<Spi4kaRemoteChannel?>(null) }
    var voiceStandIn by remember { mutableStateOf(false) }
    var phrase by remember { mutableStateOf("") }
    // Writes the map as one JSON object; apply stores it asynchronously.
    fun save(key: String, map: Map<String, String>) = prefs.edit().putString(key, JSONObject(map).toString()).apply()

    // Runs once on entering composition; loading ends after either outcome, and a failure without
    // text shows the fixed no-connection message.
    LaunchedEffect(Unit) {
        runCatching { loadSpi4kaCategories() }.onSuccess { categories = it }.onFailure { message = it.message ?: "Нет связи" }
        loading = false
    }
    // The six parameters follow the channel-item callback; only the two URLs and the name are
    // used. Remembered without keys, so it keeps the first context it sees.
    val onSend = remember {
        { playbackUrl: String, _: Boolean, _: Boolean, name: String, _: String, playableUrl: String ->
            IptvPlayback.playUrl(context, playableUrl.ifBlank { playbackUrl })
            nowPlaying = name
            message = ""
            ContextCompat.startForegroundService(context, Intent(context, IptvPlaybackService::class.java).setAction(IptvPlaybackService.ACTION_REFRESH))
        }
    }
    val allChannels = categories.flatMap { it.channels }
    // A null or unknown id returns false without touching playback; the lookup uses the categories
    // of the current composition.
    fun playChannel(id: String?): Boolean {
        val channel = allChannels.firstOrNull { it.id == id } ?: return false
        onSend(channel.playbackUrl, false, false, channel.name, channel.id, channel.playableUrl)
        return true
    }
    // A bound phrase: with a target it binds that channel, without one it switches to the channel bound to it.
    fun onPhrase(text: String) {
        // Phrases are compared trimmed and lower-cased, so "  News " and "news" are one key;
        // binding a used phrase moves it to the new channel.
        val key = text.trim().lowercase()
        val target = voiceTarget
        if (target != null) {
            voice = voice + (key to target.id)
            save("voice", voice)
            message = "«$key» → ${target.name}"
        } else if (!playChannel(voice[key])) message = "Нет канала для «$key»"
        // Whichever branch ran, the target is dropped and the text field hidden and emptied, so
        // the next phrase starts fresh.
        voiceTarget = null
        voiceStandIn = false
        phrase = ""
    }
    val recognizer = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val heard = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        if (heard != null) onPhrase(heard) else voiceStandIn = true
    }
    // The microphone is a device: where the platform has no recognizer or gives no result, a text field takes the phrase.
    val listen = { target: Spi4kaRemoteChannel? ->
        voiceTarget = target
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        if (intent.resolveActivity(context.packageManager) != null) recognizer.launch(intent) else voiceStandIn = true
    }
    // Binds the gesture selected in Gestures mode; each gesture holds one channel, so rebinding
    // overwrites, while a channel may hold several gestures.
    val onGesture = { channel: Spi4kaRemoteChannel ->
        gestures = gestures + (drawingGesture.name to channel.id)
        save("gesture_channels", gestures)
        message = "Жест «${drawingGesture.title}» → ${channel.name}"
    }
    // Wrapped in rememberUpdatedState because the pad's pointerInput(Unit) block never restarts;
    // reading drawn.value gives it the latest steps and gestures. The first gesture in declaration
    // order whose steps equal the path and that has a channel wins, e.g. Check with steps ↓→ bound
    // to a channel plays it when the pad yields ↓→.
    val drawn = rememberUpdatedState { path: String ->
        val gesture = DrawingGesture.entries.firstOrNull { steps[it.name] == path && it.name in gestures }
        if (gesture == null || !playChannel(gestures[gesture.name])) message = "Жест не узнан: $path"
    }

    // In picture-in-picture only the playing name is drawn, and the return skips the rest of the
    // screen.
    if (PlaybackUiState.pipMode) {
        Box(Modifier.fillMaxSize().background(RemotePanel), contentAlignment = Alignment.Center) {
            Text(nowPlaying, color = RemoteText, fontWeight = FontWeight.Black)
        }
        return
    }
    val indices = categories.indices.toList()
    // getOrNull yields an empty list while categories are empty or the index is out of range.
    val channels = categories.getOrNull(categoryIndex.intValue)?.channels.orEmpty()
    // One list body shared by the Channels and Categories modes, sized by the modifier each
    // passes.
    val channelList = @Composable { modifier: Modifier ->
        LazyColumn(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
            items(channels.size, key = { channels[it].id }) { RemotePanelChannelItem(it, channels, onSend) }
        }
    }
    val modes = Spi4kaMobileMode.entries
    Column(Modifier.fillMaxSize().background(RemotePanel).safeDrawingPadding().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Клиенты + IPTV · Spi4ka", color = RemoteText, fontSize = 18.sp, fontWeight = FontWeight.Black)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(if (nowPlaying.isBlank()) "Ничего не играет" else "Сейчас: $nowPlaying", color = RemoteSoft, fontSize = 12.sp, modifier = Modifier.weight(1f))
            RemoteMiniCommand("Сказать") { listen(null) }
            // Offered only while something plays; if the context isn't an Activity the tap does
            // nothing.
            if (nowPlaying.isNotBlank()) RemoteMiniCommand("Окно") { (context as? Activity)?.enterPictureInPictureMode(PictureInPictureParams.Builder().build()) }
        }
        if (voiceStandIn) Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            // The label names the channel when a phrase is being bound, and asks for a channel
            // name when the phrase will switch channels.
            OutlinedTextField(phrase, { phrase = it }, Modifier.weight(1f), singleLine = true, label = { Text(voiceTarget?.let { "Фраза для «${it.name}»" } ?: "Название канала") })
            RemoteMiniCommand("Готово") { if (phrase.isNotBlank()) onPhrase(phrase) }
        }
        if (loading) Text("Загрузка каналов…", color = RemoteSoft, fontSize = 12.sp)
        if (message.isNotBlank()) Text(message, color = Gold, fontSize = 12.sp)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            items(modes.size) { RemotePanelModeItem(it, modes, mode) { m -> mode = m } }
        }
        when (mode) {
            Spi4kaMobileMode.Channels -> {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(count = indices.size, key = PanelItemKey({ it }, indices), contentType = PanelItemContentType(PanelNullContentType(), indices)) {
                        RemotePanelCategoryItem(it, indices, categories, categoryIndex)
                    }
                }
                channelList(Modifier.weight(1f))
            }
            Spi4kaMobileMode.Categories -> Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                LazyColumn(Modifier.weight(0.4f)) {
                    items(count = indices.size, key = CategoryItemKey({ it }, indices), contentType = CategoryContentType(CategoryNullContentType(), indices)) {
                        CategoryItemContent(it, indices, categories, categoryIndex)
                    }
                }
                channelList(Modifier.weight(0.6f))
            }
            Spi4kaMobileMode.Picker -> {
                // Only channels with at least one binding appear, labelled with every phrase and
                // gesture pointing at them; e.g. voice news→7 and gesture Check→7 give channel 7
                // "Голос: news · Жест: Галочка".
                val bound = allChannels.mapNotNull { channel ->
                    val labels = voice.filterValues { it == channel.id }.keys.map { "Голос: $it" } +
                        gestures.filterValues { it == channel.id }.keys.map { "Жест: " + DrawingGesture.valueOf(it).title }
                    if (labels.isEmpty()) null else labels.joinToString(" · ") to channel
                }
                LazyColumn(Modifier.weight(1f)) {
                    // The bound/, category/ and title/id key forms keep the three kinds of rows
                    // apart in one LazyColumn.
                    items(count = bound.size, key = Spi4kaChannelPickerBoundKey({ "bound/" + it.second.id }, bound), contentType = Spi4kaChannelPickerBoundContentType(Spi4kaChannelPickerBoundNullContentType, bound)) {
                        Spi4kaChannelPickerItemContent(bound, listen, onGesture)(this, it)
                    }
                    categories.forEach { category ->
                        val expanded = category.title in expandedCategories.value
                        item(key = "category/" + category.title) {
                            Text((if (expanded) "▾ " else "▸ ") + category.title, color = RemoteBlue, fontSize = 13.sp, fontWeight = FontWeight.Black,
                                modifier = Modifier.fillMaxWidth().clickable(onClick = Spi4kaChannelPickerCategoryToggle(expanded, category, expandedCategories)).padding(vertical = 6.dp))
                        }
                        if (expanded) {
                            // Pairing each channel with its category title gives the same channel
                            // in two categories distinct keys.
                            val rows = category.channels.map { category.title to it }
                            items(count = rows.size, key = Spi4kaChannelPickerCategoryKey({ it.first + "/" + it.second.id }, rows), contentType = Spi4kaChannelPickerCategoryContentType(Spi4kaChannelPickerCategoryNullContentType, rows)) {
                                Spi4kaChannelPickerItemContent(rows, listen, onGesture)(this, it)
                            }
                        }
                    }
                }
            }
            Spi4kaMobileMode.Gestures -> {
                val gestureList = DrawingGesture.entries
                // The four step arrows, keyed by their text; they are the same characters the pad
                // produces.
                val stepItems = listOf('↑', '↓', '←', '→').map { it.toString() to it }
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(count = gestureList.size, key = Spi4kaGesturesKey({ it.name }, gestureList), contentType = Spi4kaGesturesContentType(Spi4kaGesturesNullContentType, gestureList)) {
                        Spi4kaGesturesItemContent(gestureList, drawingGesture) { gesture -> drawingGesture = gesture }(this, it)
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("Шаги: " + steps[drawingGesture.name].orEmpty(), color = RemoteText, fontSize = 12.sp, modifier = Modifier.weight(1f))
                    // Clears only the selected gesture's steps, then persists the map.
                    RemoteMiniCommand("Сбросить") { steps = steps - drawingGesture.name; save("gesture_steps", steps) }
                }
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(count = stepItems.size, key = Spi4kaStepsKey({ it.first }, stepItems), contentType = Spi4kaStepsContentType(Spi4kaStepsNullContentType, stepItems)) {
                        Spi4kaStepsItemContent(stepItems) { step: Char ->
                            steps = steps + (drawingGesture.name to steps[drawingGesture.name].orEmpty() + step)
                            save("gesture_steps", steps)
                        }(this, it)
                    }
                }
                // The drawing pad: each stretch of a drag longer than 24 dp adds its arrow, repeats merged.
                Box(Modifier.fillMaxWidth().weight(1f).border(1.dp, RemoteLine, RoundedCornerShape(12.dp)).testTag("spi4ka_pad").pointerInput(Unit) {
                    // path and drag live in the pointer coroutine, which persists across
                    // recompositions.
                    var path = ""
                    var drag = Offset.Zero
                    // onDragStart clears the previous path, and only onDragEnd passes it on, so a
                    // cancelled drag plays nothing.
                    detectDragGestures(onDragStart = { path = ""; drag = Offset.Zero }, onDragEnd = { drawn.value(path) }) { _, amount ->
                        drag += amount
                        // toPx converts with the screen density, so the threshold is the same
                        // physical length on every device.
                        if (drag.getDistance() > 24.dp.toPx()) {
                            // The larger axis wins and a tie counts as vertical; e.g. a stretch of
                            // (30, -10) dp gives →, and (5, -30) dp gives ↑ since screen y grows
                            // downward.
                            val step = if (abs(drag.x) > abs(drag.y)) (if (drag.x > 0) '→' else '←') else if (drag.y > 0) '↓' else '↑'
                            if (path.lastOrNull() != step) path += step
                            // Each stretch is measured from zero again; a final leftover shorter
                            // than the threshold adds nothing.
                            drag = Offset.Zero
                        }
                    }
                }, contentAlignment = Alignment.Center) {
                    Text("Нарисуйте жест", color = RemoteSoft, fontSize = 12.sp)
                }
            }
        }
    }
}
