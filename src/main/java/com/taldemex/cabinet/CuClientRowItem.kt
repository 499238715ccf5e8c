/*
 * Renders one client row for a lazy list: it reads the item at the given index as a JSON object,
 * uses its id to set both highlight flags, and passes the callbacks through unchanged.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

class CuClientRowItem(
    private val items: List<Any?>,
    private val selectedId: Int,
    private val selectedIds: Set<Int>,
    private val onSelect: Function1<Any?, Unit>,
    private val onToggle: Function1<Any?, Unit>,
    private val onDelete: Function1<Any?, Unit>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope?, index: Int) {
        // Throws ClassCastException if the item is not a JSONObject.
        val client = items[index] as JSONObject
        // optInt gives 0 when id is missing, so such a client shows as selected when selectedId is
        // 0.
        CuClientRow(
            client,
            client.optInt("id") == selectedId,
            selectedIds.contains(client.optInt("id")),
            onSelect,
            onToggle,
            onDelete,
        )
    }
}
