/*
 * Renders the control surface at a given index as a fixed-size chip. The chip is highlighted when
 * the surface equals the value held in the shared state, and a click hands the surface and that
 * state to the select action.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SurfaceItemContent(
    private val items: List<TvControlSurface>,
    private val controlSurface: MutableState<TvControlSurface?>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        with(scope) {
            val surface = items[index]
            // The click handler is remembered keyed only on the surface, so the state object
            // captured at first composition is kept.
            RemoteChip(
                text = surface.title,
                selected = controlSurface.value == surface,
                modifier = Modifier.width(84.dp).height(36.dp),
                onClick = remember(surface) { TvEquipmentSurfaceSelectAction(surface, controlSurface) },
            )
        }
    }
}
