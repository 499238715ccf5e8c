/*
 * Draws the client row at a given list index as a CsClientRow, marked selected when its "id"
 * equals selectedClientId.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

class ClientItemContent(private val items: List<Any?>, private val selectedClientId: Int, private val onSelect: Function1<JSONObject, Unit>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws for null or non-JSONObject entries.
        val item = items[index] as JSONObject
        CsClientRow(item, item.optInt("id") == selectedClientId, onSelect)
    }
}
