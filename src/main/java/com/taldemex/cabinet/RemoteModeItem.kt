/*
 * Draws one mode as a chip, marked selected when it equals activeMode, and reports that mode to
 * onMode on tap.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.RemotePanelModeItem(
    index: Int,
    items: List<Spi4kaMobileMode>,
    activeMode: Spi4kaMobileMode,
    onMode: (Spi4kaMobileMode) -> Unit,
) {
    val item = items[index]
    val selected = item == activeMode
    // Rebuilt only when onMode or item changes.
    val onClick = remember(onMode, item) {
        { onMode(item) }
    }
    RemoteChip(item.title, selected, onClick = onClick)
}
