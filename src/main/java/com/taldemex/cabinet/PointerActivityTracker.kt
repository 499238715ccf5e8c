/*
 * Records activity on each pointer event and loops until its coroutine is cancelled.
 */
package com.taldemex.cabinet

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

suspend fun AwaitPointerEventScope.trackPointerActivity(security: AdminLocalSecurity) {
    while (true) {
        awaitPointerEvent()
        security.touch()
    }
}
