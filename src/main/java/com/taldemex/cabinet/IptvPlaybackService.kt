/*
 * Runs playback as a foreground media-session service. onCreate wraps the shared IptvPlayback
 * player in a MediaSession and creates a low-importance notification channel. Each start command
 * applies a toggle, mute, stop or refresh action and then rebuilds the notification. The
 * notification's buttons are PendingIntents that start this same service with those actions, so
 * every tap comes back through onStartCommand. Stop and task removal leave the foreground state
 * and stop the service, and onDestroy releases the session and the player.
 */
package com.taldemex.cabinet

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

class IptvPlaybackService : MediaSessionService() {
    private var session: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        // The session is built once per service instance and returned to every controller by
        // onGetSession; it is null again after onDestroy.
        session = MediaSession.Builder(this, IptvPlayback.player(this)).build()
        ensureChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        when (intent?.action) {
            // Toggle reads the current state, so a playing player pauses and any other state
            // plays.
            ACTION_TOGGLE -> if (IptvPlayback.isPlaying()) IptvPlayback.pause(this) else IptvPlayback.play(this)
            ACTION_MUTE -> IptvPlayback.toggleMute(this)
            ACTION_STOP -> {
                IptvPlayback.stop()
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
                // Returning here skips showNotification, so the notification just removed is not
                // posted again.
                return START_NOT_STICKY
            }
            // Refresh changes nothing and only falls through to rebuild the notification from the
            // current state.
            ACTION_REFRESH -> Unit
        }
        // Also reached for a null action or an action not listed above.
        showNotification()
        return START_NOT_STICKY
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Releasing the player here ends playback when the task is swiped away; onDestroy calls
        // release as well.
        IptvPlayback.release()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        session?.release()
        session = null
        IptvPlayback.release()
        super.onDestroy()
    }

    private fun showNotification() {
        // Labels and icons reflect the state at build time, which is why every action rebuilds the
        // notification; for example, while playing, the first button reads Pause with the pause
        // icon.
        val playTitle = if (IptvPlayback.isPlaying()) "Pause" else "Play"
        val playIcon = if (IptvPlayback.isPlaying()) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        val muteTitle = if (IptvPlayback.isMuted()) "Sound" else "Mute"
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle("RU Mobile Admin")
            .setContentText("Premium playback")
            .setOngoing(IptvPlayback.isPlaying())
            .setOnlyAlertOnce(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .addAction(playIcon, playTitle, serviceIntent(ACTION_TOGGLE, 11))
            .addAction(android.R.drawable.ic_lock_silent_mode, muteTitle, serviceIntent(ACTION_MUTE, 12))
            .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close", serviceIntent(ACTION_STOP, 13))
            .build()
        // Reusing NOTIFICATION_ID replaces the existing notification instead of adding a second
        // one.
        startForeground(NOTIFICATION_ID, notification)
    }

    private fun serviceIntent(action: String, requestCode: Int): PendingIntent {
        val intent = Intent(this, IptvPlaybackService::class.java).setAction(action)
        // Each button passes its own request code (11 toggle, 12 mute, 13 stop), and
        // FLAG_UPDATE_CURRENT refreshes a matching existing PendingIntent instead of creating
        // another.
        return PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun ensureChannel() {
        val channel = NotificationChannel(CHANNEL_ID, "RU Mobile Admin playback", NotificationManager.IMPORTANCE_LOW)
        // Creating a channel whose id already exists does not add a duplicate, so running this on
        // every onCreate is fine.
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    companion object {
        /**
         * The notification buttons send these as intent actions, and onStartCommand matches on
         * them.
         */
        const val ACTION_TOGGLE = "com.taldemex.cabinet.playback.TOGGLE"
        const val ACTION_MUTE = "com.taldemex.cabinet.playback.MUTE"
        const val ACTION_STOP = "com.taldemex.cabinet.playback.STOP"
        const val ACTION_REFRESH = "com.taldemex.cabinet.playback.REFRESH"
        private const val CHANNEL_ID = "spi4ka_playback"
        private const val NOTIFICATION_ID = 44
    }
}
