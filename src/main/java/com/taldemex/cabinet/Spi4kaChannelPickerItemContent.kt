/*
 * Renders the row for the channel pair at a lazy-list index. It passes the pair's string and
 * channel to Spi4kaChannelPickerRow along with the voice and gesture callbacks.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class Spi4kaChannelPickerItemContent(
    private val items: List<Pair<String, Spi4kaRemoteChannel>>,
    private val onVoice: (Spi4kaRemoteChannel) -> Unit,
    private val onGesture: (Spi4kaRemoteChannel) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        Spi4kaChannelPickerRow(item.first, item.second, onVoice,onGesture)
    }

}
