/*
 * Checks which brand app MainActivity opens with and without a "brand" extra, and that analytics
 * events share one visitor id.
 */
package com.taldemex.cabinet

import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Test

class MainActivityTest : StubTest() {
    @Test
    fun startsWithTheDefaultBrandsApp() {
        // With no brand extra the default brand's app opens.
        launch(null).use {
            compose.onNodeWithText("RU Mobile Admin", substring = true).assertExists()
        }
    }

    @Test
    fun brandExtraOpensThatApp() {
        launch("clientsusers").use {
            compose.onNodeWithText("Клиенты + пользователи", substring = true).assertExists()
        }
    }

    @Test
    fun analyticsKeepsOneVisitorIdAcrossEvents() {
        NativeAppAnalytics.track(context, "first")
        NativeAppAnalytics.track(context, "second")
        // Analytics is sent asynchronously, so the test waits for both events.
        compose.waitUntil(5_000) { server.analyticsEvents.size == 2 }
        // Both events carry the same visitor id.
        assertEquals(1, server.analyticsEvents.map { it.getString("visitor_id") }.toSet().size)
        assertEquals(setOf("first", "second"), server.analyticsEvents.map { it.getString("event_type") }.toSet())
    }
}
