package com.taldemex.cabinet

import android.content.Intent
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.taldemex.cabinet.stubs.StubServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Runs each test against a fresh stub server, with the app pointed at it. */
@RunWith(RobolectricTestRunner::class)
abstract class StubTest {
    @get:Rule
    val compose = createEmptyComposeRule()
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

    /** Starts MainActivity as the launcher would, for [brand] (null: the program's own brand). */
    fun launch(brand: String?): ActivityScenario<MainActivity> =
        ActivityScenario.launch(Intent(context, MainActivity::class.java).apply { if (brand != null) putExtra("brand", brand) })
}
