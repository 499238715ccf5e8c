/*
 * Renders one row of a lazy client list. It reads the JSONObject at the given index, looks up that
 * client's profiles by its "id", and derives the VPN state from both. It then passes ClientRow the
 * selection flag and select and delete callbacks that are remembered per handler and client, so
 * they are rebuilt only when one of those changes.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember


import org.json.JSONObject

class ClientPickerItemContent(private val items: List<Any?>, private val profilesFor: Function1<Any, Any?>, private val selectedClientId: Int, private val onSelect: Function1<Any, Any?>, private val onDelete: Function1<Any, Any?>) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val client = items[index] as JSONObject
        @Suppress("UNCHECKED_CAST")
        val profiles = profilesFor(client.optInt("id")) as List<JSONObject>
        val vpnState = clientVpnState(client, profiles)
        ClientRow(client, profiles, client.optInt("id") == selectedClientId,
            vpnState, remember(onSelect, client) { { onSelect(client) } },
            remember(onDelete, client) { { onDelete(client) } })
    }
}
