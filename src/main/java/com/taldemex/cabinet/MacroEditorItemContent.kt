package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Item content of the macro list in MacroEditorPanel: one MacroRow per macro.
// The run/delete callbacks are remembered per callback and macro.
class MacroEditorItemContent(
    private val items: List<TvMacro>,
    private val onRun: (TvMacro) -> Unit,
    private val onDelete: (TvMacro) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val macro = items[index]
        // Both callbacks are remembered keyed on the handler and the macro, so a changed handler
        // or macro gets a new lambda instead of a stale one.
        MacroRow(macro, remember(onRun, macro) { { onRun(macro) } }, remember(onDelete, macro) { { onDelete(macro) } })
    }
}
