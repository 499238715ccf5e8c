package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Item content of the trigger key list in MacroRecorderPanel; the selected
// trigger key is marked with a check mark.
class MacroRecorderItemContent(
    private val items: List<Pair<String, RemoteKey>>,
    private val triggerKey: RemoteKey?,
    private val onTriggerKey: (Pair<String, RemoteKey>) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val pair = items[index]
        val (label, key) = pair
        // Only the entry whose key equals triggerKey gets the check mark. A null triggerKey marks
        // nothing, and the click lambda is remembered per handler and pair.
        RemoteMiniCommand(
            text = label + if (triggerKey == key) " ✓" else "",
            onClick = remember(onTriggerKey, pair) { { onTriggerKey(pair) } }
        )
    }
}
