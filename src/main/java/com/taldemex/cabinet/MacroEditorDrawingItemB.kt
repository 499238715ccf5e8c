package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

class MacroEditorDrawingItemB(
    private val items: List<Pair<String, RemoteKey>>,
    private val macroDrawings: Map<String, *>,
    private val drawingTarget: androidx.compose.runtime.MutableState<RemoteKey?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        val item = items[index]
        val keyName = item.second.name
        // Drawings are looked up by the key's name, not by the label; a label "Power" whose key
        // has a drawing shows as "Power ✓".
        val containsKey = macroDrawings.containsKey(keyName)
        val text = if (containsKey) " ✓" else ""
        val label = item.first + text
        val action = MacroEditorDrawAction(item, drawingTarget)
        // 2: the second parameter keeps its default
        RemoteMiniCommand(label, false, action, composer, 0, 2)
    }
}
