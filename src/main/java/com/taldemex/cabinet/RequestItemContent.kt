/*
 * Draws the request row at a given list index as a CsRequestRow, selected when its "id" equals
 * selectedRequestId, passing on the select and delete callbacks.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

class RequestItemContent(private val items: List<Any?>, private val selectedRequestId: Int, private val onSelect: (JSONObject) -> Unit, private val onDelete: (JSONObject) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index] as JSONObject
        CsRequestRow(item, item.optInt("id") == selectedRequestId, onSelect, onDelete)
    }
}
