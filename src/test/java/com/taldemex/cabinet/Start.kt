/*
 * Renders the start screen of a chosen brand for inspection. It starts a `StubServer`, points
 * `CabinetBackend` at it, and launches `MainActivity` with the brand extra. It then writes the
 * full semantics tree as text and a PNG of the decor view under target/, and stops the server.
 */
package com.taldemex.cabinet

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.taldemex.cabinet.stubs.StubServer
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: `mvn -B test -Dtest=Start -Dbrand=NAME` launches MainActivity for that brand (default
 * rumobileadmin) against the stub server and leaves target/start-NAME.txt (the screen's text) and
 * target/start-NAME.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class Start {
    /**
     * An empty compose rule, because the activity is started by `ActivityScenario` rather than by
     * the rule.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launch() {
        // A blank -Dbrand is treated as absent, falling back to rumobileadmin.
        val brand = System.getProperty("brand")?.ifBlank { null } ?: "rumobileadmin"
        val server = StubServer().start()
        // Must be set before launch, so the activity's first requests reach the stub.
        CabinetBackend.baseUrl = server.url
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).putExtra("brand", brand)
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            compose.waitForIdle()
            // Prints the unmerged tree with unlimited depth, so every node's text appears.
            File("target/start-$brand.txt").writeText(compose.onRoot(useUnmergedTree = true).printToString(Int.MAX_VALUE))
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // Drawing the view into a bitmap gives real pixels only because `GraphicsMode` is
                // NATIVE.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/start-$brand.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        server.stop()
        println("screen of $brand: target/start-$brand.txt, target/start-$brand.png")
    }
}
