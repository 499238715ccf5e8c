/*
 * Renders the macro at a given index as a fixed-width action button whose tap runs onRunMacro with
 * that macro.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class MacroItemContent(
    private val items: List<TvMacro>,
    private val onRunMacro: (TvMacro) -> Unit,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        with(scope) {
            val macro = items[index]
            // The tap lambda is remembered keyed on both the callback and the macro, so
            // recomposition reuses it until either of them changes.
            RemoteActionButton(
                label = macro.name,
                onAction = remember(onRunMacro, macro) { { onRunMacro(macro) } },
                modifier = Modifier.width(128.dp),
                true,
            )
        }
    }
}
