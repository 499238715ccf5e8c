package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Item content of the macro picker in MacroSharePanel: one chip per macro,
// selected when its id matches selectedId.
class MacroShareItemContent(
    private val items: List<TvMacro>,
    private val selectedId: String?,
    private val canShare: Boolean,
    private val onSelected: (TvMacro) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val macro = items[index]
        // While canShare is false, every chip is disabled, including the selected one. The click
        // lambda is rebuilt when the handler or the macro changes.
        RemoteChip(
            text = macro.name,
            selected = selectedId == macro.id,
            enabled = canShare,
            onClick = remember(onSelected, macro) { { onSelected(macro) } }
        )
    }
}
