/*
 * When run, writes its fixed surface into the shared state and replaces any earlier selection.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.MutableState

class TvEquipmentSurfaceSelectAction(
    private val surface: TvControlSurface,
    private val controlSurface: MutableState<TvControlSurface?>,
) : () -> Unit {
    override fun invoke() {
        controlSurface.value = surface
    }
}
