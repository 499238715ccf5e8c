/*
 * Renders each (label, RemoteKey) pair as a mini command showing the label. Its click handler
 * wraps onAddStep together with that pair.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class MacroEditorAddStepItem(
    private val items: List<Pair<String, RemoteKey>>,
    private val onAddStep: Function1<Pair<String, RemoteKey>, Unit>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        RemoteMiniCommand(item.first, onClick = MacroEditorAddStepAction(onAddStep, item))
    }
}
