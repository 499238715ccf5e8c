package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

class MacroEditorAddStepItemA(
    private val items: List<Pair<String, RemoteKey>>,
    private val onAddStep: Function1<Pair<String, RemoteKey>, Unit>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // The label comes from first, and a tap passes the whole pair to onAddStep.
        val item = items[index]
        // 2: the second parameter keeps its default
        RemoteMiniCommand(item.first, false, MacroEditorAddStepAction(onAddStep, item), composer, 0, 2)
    }
}
