/*
 * Draws one lazy-list row for the service at the given index and marks it selected when its id
 * matches selectedServiceId.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

class CsServicesCardItemRow(
    private val items: List<JSONObject>,
    private val selectedServiceId: Int,
    private val onSelect: (Int?) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // optInt returns 0 when "id" is missing, so such an item counts as selected only when
        // selectedServiceId is 0.
        CsServiceRow(item, item.optInt("id") == selectedServiceId, onSelect)
    }
}
