package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Item content of the recorded macro list in MacroRecorderPanel: one MacroRow per macro.
class MacroRecorderMacroItemContent(
    private val items: List<TvMacro>,
    private val onRun: (TvMacro) -> Unit,
    private val onDelete: (TvMacro) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val macro = items[index]
        // Each lambda is keyed on its handler and the macro, so it is rebuilt only when one of
        // those changes.
        MacroRow(macro, remember(onRun, macro) { { onRun(macro) } }, remember(onDelete, macro) { { onDelete(macro) } })
    }
}
