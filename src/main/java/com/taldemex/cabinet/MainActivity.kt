/*
 * Hosts the Compose App in an edge-to-edge window, passes sign-in return intents to the store auth
 * handlers, and reports lifecycle events to NativeAppAnalytics. Picture-in-picture state is
 * mirrored into PlaybackUiState.pipMode. enteredPictureInPicture records that PiP was entered, so
 * that if the activity stops after PiP closes without returning to full screen, playback is
 * stopped and the task is removed.
 */
package com.taldemex.cabinet

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.core.view.WindowCompat

class MainActivity : ComponentActivity() {
    /**
     * Set when PiP starts, and cleared on resume once pipMode is off or after onStop has acted on
     * it.
     */
    private var enteredPictureInPicture = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NativeAppAnalytics.track(this, "app_open")
        // A sign-in return link that starts the app is taken as a new intent's is.
        if (savedInstanceState == null && handleOAuthReturnIntent(intent)) NativeAppAnalytics.track(this, "oauth_return")
        // requestWindowFeature must run before setContent installs the content view, which is why
        // it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Content draws behind the system bars, which are made transparent on the next lines.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        setContent {
            App()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later getIntent calls now see this intent rather than the one that launched the
        // activity.
        setIntent(intent)
        val handled = when ("rumobileadmin") {
            "mobicomb" -> handleMobicombUpdateReturnIntent(intent)
            "mobicombphones" -> ruMobileStoreSocialAuthReturn(this, intent)
            else -> handleOAuthReturnIntent(intent)
        }
        // The event is sent only when a handler reports that it consumed the intent.
        if (handled) {
            NativeAppAnalytics.track(this, "oauth_return")
        }
    }

    private fun handleMobicombUpdateReturnIntent(intent: Intent): Boolean {
        // The mode defaults to "cabinet" when unset; only the exact value "ru_mobile" selects
        // ruMobileStoreSocialAuthReturn, and any other value goes to myGksStoreSocialAuthReturn.
        val mode = getSharedPreferences("mobicomb_update", MODE_PRIVATE).getString("mobicomb_update_mode_v1", "cabinet").orEmpty()
        return if (mode == "ru_mobile") ruMobileStoreSocialAuthReturn(this, intent) else myGksStoreSocialAuthReturn(this, intent)
    }

    private fun handleOAuthReturnIntent(intent: Intent): Boolean {
        // Both handlers always run, even when the first one already handled the intent.
        val socialHandled = myGksStoreSocialAuthReturn(this, intent)
        val defHandled = myGksStoreDefOAuthReturn(this, intent)
        return socialHandled || defHandled
    }

    private fun configureLightAdminWindow() {
        WindowCompat.setDecorFitsSystemWindows(window, true)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        val background = Color.rgb(243, 246, 248)
        window.setBackgroundDrawable(ColorDrawable(background))
        window.statusBarColor = Color.WHITE
        window.navigationBarColor = background
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.isAppearanceLightStatusBars = true
        controller.isAppearanceLightNavigationBars = true
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
    }

    override fun onResume() {
        super.onResume()
        NativeAppAnalytics.track(this, "app_resume")
        // The flag is kept while still in PiP. Expanding PiP to full screen sets pipMode false
        // first, so this resume clears the flag and a later stop does not end playback.
        if (!PlaybackUiState.pipMode) enteredPictureInPicture = false
    }

    override fun onStop() {
        super.onStop()
        NativeAppAnalytics.track(this, "app_stop")
        // If the user enters PiP and then closes the PiP window, the activity stops outside PiP
        // with the flag set, so playback stops and the task goes away. A stop during a
        // configuration change, or while still in PiP, leaves playback running.
        if (enteredPictureInPicture && !isChangingConfigurations && !isInPictureInPictureMode) {
            enteredPictureInPicture = false
            PlaybackUiState.pipMode = false
            IptvPlayback.stop(this)
            finishAndRemoveTask()
        }
    }

    override fun onDestroy() {
        NativeAppAnalytics.track(this, "app_close")
        super.onDestroy()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Keeps the shared pipMode in step with the system, so code reading it sees the current
        // mode.
        PlaybackUiState.pipMode = isInPictureInPictureMode
        if (isInPictureInPictureMode) enteredPictureInPicture = true
    }

    @Composable
    private fun WorkspaceCodeWebContent(config: WorkspaceCodeWebConfig) {
        WorkspaceCodeWebApp(config)
    }
}
