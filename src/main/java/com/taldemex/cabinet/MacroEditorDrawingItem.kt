/*
 * Renders each (label, RemoteKey) pair as a mini command. Clicking it sends that key to the shared
 * drawingTarget state through MacroEditorDrawAction.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class MacroEditorDrawingItem(
    private val items: List<Pair<String, RemoteKey>>,
    private val macroDrawings: Map<String, *>,
    private val drawingTarget: androidx.compose.runtime.MutableState<RemoteKey?>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // A check mark is added only when macroDrawings has an entry under the key's name, so a
        // label "Mute" becomes "Mute ✓".
        val label = item.first + if (macroDrawings.containsKey(item.second.name)) " ✓" else ""
        RemoteMiniCommand(label, onClick = MacroEditorDrawAction(item, drawingTarget))
    }
}
