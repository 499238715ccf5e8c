package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

// items holds positions into categories; the chip of the current category is shown as selected.
@Composable
internal fun LazyItemScope.RemotePanelCategoryItem(
    index: Int,
    items: List<Int>,
    categories: List<Spi4kaRemoteCategory>,
    categoryIndex: MutableIntState,
) {
    // The value at index must be a valid position in categories, or this throws.
    val position = items[index]
    val selected = position == categoryIndex.intValue
    // Keyed on both so a reused slot never writes a stale position.
    val onClick = remember(categoryIndex, position) {
        { categoryIndex.intValue = position }
    }
    RemoteChip(categories[position].title, selected, onClick = onClick)
}
