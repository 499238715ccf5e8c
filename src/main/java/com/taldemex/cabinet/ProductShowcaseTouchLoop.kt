/*
 * Loops until its coroutine is cancelled, mapping the first pressed pointer to a clamped holo
 * position and marking touch as active, which disables automatic holo.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.productShowcaseTouchLoop(
    touchActive: MutableState<Boolean>,
    autoHolo: MutableState<Boolean>,
    lastMotionAt: MutableState<Long>,
    touchHoloX: MutableState<Float>,
    touchHoloY: MutableState<Float>,
) {
    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull { it.pressed }
        // With no pressed pointer, touch is marked inactive, but the last position is kept.
        if (change == null) {
            touchActive.value = false
            continue
        }
        // The floor of 1 avoids dividing by zero when the area has no size.
        val width = size.width.toFloat().coerceAtLeast(1f)
        val height = size.height.toFloat().coerceAtLeast(1f)
        touchActive.value = true
        autoHolo.value = false
        lastMotionAt.value = System.currentTimeMillis()
        // For example, x = 540 on width 1080 gives 0.5.
        touchHoloX.value = (change.position.x / width).coerceIn(0.03f, 0.97f)
        touchHoloY.value = (change.position.y / height).coerceIn(0.03f, 0.97f)
    }
}
