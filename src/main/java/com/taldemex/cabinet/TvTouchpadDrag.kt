/*
 * Turns one touchpad drag into a single D-pad key press: the start and latest pointer positions
 * are kept in the passed state, and the key is chosen when the finger lifts.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.touchpadDrag(
    start: MutableState<Offset>,
    last: MutableState<Offset>,
    onKey: (RemoteKey) -> Unit,
) {
    detectDragGestures(
        onDragStart = { offset ->
            start.value = offset
            last.value = offset
        },
        onDragEnd = {
            val dx = last.value.x - start.value.x
            val dy = last.value.y - start.value.y
            val key = if (kotlin.math.abs(dx) > kotlin.math.abs(dy)) {
                if (dx > 0) RemoteKey.DpadRight else RemoteKey.DpadLeft
            } else {
                if (dy > 0) RemoteKey.DpadDown else RemoteKey.DpadUp
            }
            onKey(key)
        },
        onDrag = { change, _ -> last.value = change.position },
    )
}
