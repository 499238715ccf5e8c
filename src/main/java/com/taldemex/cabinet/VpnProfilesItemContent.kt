/*
 * Renders one row of a lazy VPN profile list from the JSONObject at the given index. VpnProfileRow
 * receives the profile together with its node from nodeFor, which may be null.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember


import org.json.JSONObject

class VpnProfilesItemContent(private val items: List<Any?>, private val nodeFor: Function1<Any, Any?>, private val selectedProfileId: Int, private val selectedProfileIds: Set<Int>, private val onSelect: Function1<Any, Any?>, private val onToggleSelect: Function1<Any, Any?>, private val onPauseResume: Function1<Any, Any?>, private val onDownload: Function1<Any, Any?>, private val onDelete: Function1<Any, Any?>) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val profile = items[index] as JSONObject
        // The row is marked current when its "id" equals selectedProfileId, and checked when that
        // id is in selectedProfileIds. Each of the five handlers is wrapped in a lambda remembered
        // per handler and profile, so it is recreated only when either one changes.
        VpnProfileRow(profile, nodeFor(profile) as JSONObject?,
            profile.optInt("id") == selectedProfileId,
            selectedProfileIds.contains(profile.optInt("id")),
            remember(onSelect, profile) { { onSelect(profile) } },
            remember(onToggleSelect, profile) { { onToggleSelect(profile) } },
            remember(onPauseResume, profile) { { onPauseResume(profile) } },
            remember(onDownload, profile) { { onDownload(profile) } },
            remember(onDelete, profile) { { onDelete(profile) } })
    }
}
