package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class MacroEditorDrawingItemB(
    private val items: List<Pair<String, RemoteKey>>,
    private val macroDrawings: Map<String, *>,
    private val drawingTarget: androidx.compose.runtime.MutableState<RemoteKey?>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val keyName = item.second.name
        // Drawings are looked up by the key's name, not by the label; a label "Power" whose key
        // has a drawing shows as "Power ✓".
        val containsKey = macroDrawings.containsKey(keyName)
        val text = if (containsKey) " ✓" else ""
        val label = item.first + text
        val action = MacroEditorDrawAction(item, drawingTarget)
        RemoteMiniCommand(label, onClick = action)
    }
}
