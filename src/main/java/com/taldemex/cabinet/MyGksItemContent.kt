/*
 * Draws one chip per list index; tapping it stores that index's mode in the shared selection
 * state.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class MyGksItemContent(
    private val items: List<MyGksRemoteMode>,
    private val selectedMode: MutableState<MyGksRemoteMode>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val mode = items[index]
        // The chip is selected when its mode equals the current value, and the click lambda is
        // remembered per state and ordinal.
        RemoteChip(
            mode.title,
            mode == selectedMode.value,
            onClick = remember(selectedMode, mode.ordinal) {
                { selectedMode.value = mode }
            }
        )
    }
}
