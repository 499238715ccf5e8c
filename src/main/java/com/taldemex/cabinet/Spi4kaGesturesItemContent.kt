/*
 * Draws the gesture at a lazy-list index as a chip, selected when it equals the current gesture.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class Spi4kaGesturesItemContent(
    private val items: List<DrawingGesture>,
    private val drawingGesture: DrawingGesture,
    private val onDrawingGesture: (DrawingGesture) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val gesture = items[index]
        RemoteChip(
            text = gesture.title,
            selected = gesture == drawingGesture,
            onClick = remember(onDrawingGesture, gesture) { { onDrawingGesture(gesture) } },
        )
    }
}
