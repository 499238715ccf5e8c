package com.taldemex.cabinet

import android.content.Intent
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.taldemex.cabinet.stubs.StubServer
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs each test against a fresh stub server, with the app pointed at it. [effectContext] goes to the
 * compose rule: a StandardTestDispatcher runs the app's coroutines on the test thread, as a device
 * runs them on its main thread. The rule's own dispatcher resumes them on the IO thread that ended a
 * request, so recomposition and layout can run there beside the test thread and lose an update.
 */
@RunWith(RobolectricTestRunner::class)
abstract class StubTest(effectContext: CoroutineContext = EmptyCoroutineContext) {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(effectContext)
    val server = StubServer().start()
    val context: android.content.Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun pointAtStub() {
        CabinetBackend.baseUrl = server.url
    }

    /** Runs the main thread's pending work (Compose's snapshot notifications among it), which would otherwise be dropped and leave later tests never idle. */
    @After
    fun stopStub() {
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
    }

    /**
     * Waits while the screen shows [busy], its sign of a running backend job, however long the job
     * takes: the app ends every job within its requests' own time-outs (6 s to connect, 8 s to read,
     * a job here makes at most three). Then waits until [done] holds, which a finished job shows at once.
     */
    fun afterJob(busy: String, done: () -> Boolean) {
        compose.mainClock.advanceTimeByFrame() // starts a job that the last action queued
        compose.waitUntil(3 * (6_000L + 8_000L)) { compose.onAllNodesWithText(busy, substring = true).fetchSemanticsNodes().isEmpty() }
        compose.waitUntil(5_000, done)
    }

    /** Starts MainActivity as the launcher would, for [brand] (null: the program's own brand). */
    fun launch(brand: String?): ActivityScenario<MainActivity> =
        ActivityScenario.launch(Intent(context, MainActivity::class.java).apply { if (brand != null) putExtra("brand", brand) })
}
