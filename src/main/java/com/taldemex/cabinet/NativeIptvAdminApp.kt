package com.taldemex.cabinet

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

data class Spi4kaRemoteCategory(val title: String, val channels: List<Spi4kaRemoteChannel>)

data class Spi4kaRemoteChannel(val id: String, val name: String, val playbackUrl: String, val playableUrl: String)

enum class Spi4kaMobileMode(val title: String) { Channels("Каналы") }

enum class DrawingGesture(val title: String) { Circle("Круг") }

@Composable
fun Spi4kaChannelPickerRow(title: String, channel: Spi4kaRemoteChannel, onVoice: (Spi4kaRemoteChannel) -> Unit, onGesture: (Spi4kaRemoteChannel) -> Unit) {
    Text(channel.name)
}

/** Whether the activity shows in picture-in-picture; MainActivity keeps it current. */
object PlaybackUiState {
    var pipMode by mutableStateOf(false)
}

/** The one media3 ExoPlayer of the IPTV screen, shared with IptvPlaybackService. */
object IptvPlayback {
    private var exoPlayer: ExoPlayer? = null

    fun player(context: Context): Player =
        exoPlayer ?: ExoPlayer.Builder(context.applicationContext).build().also { exoPlayer = it }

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
        player.volume = if (player.volume == 0f) 1f else 0f
    }

    fun playUrl(context: Context, url: String) {
        val player = player(context)
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        player.play()
    }

    fun stop(context: Context? = null) {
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
    Text("Клиенты + IPTV")
}
