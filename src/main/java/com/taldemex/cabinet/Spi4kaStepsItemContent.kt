/*
 * Draws the labeled step at a lazy-list index as a mini command that shows the first element of
 * the pair.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class Spi4kaStepsItemContent<T>(
    private val items: List<Pair<String, T>>,
    private val onDrawingStep: (T) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val pair = items[index]
        RemoteMiniCommand(
            text = pair.first,
            onClick = remember(onDrawingStep, pair) { { onDrawingStep(pair.second) } },
        )
    }
}
