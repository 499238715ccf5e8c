package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

class RequestItemContent(private val items: List<Any?>, private val selectedRequestId: Int, private val onSelect: (JSONObject) -> Unit, private val onDelete: (JSONObject) -> Unit) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        sourceInformation(p3, "C152@7074L22:LazyDsl.kt#428nma")
        var p4 = p4
        // When the caller left p1's state bits empty, ask the composer: 4 means changed, 2
        // unchanged.
        if ((p4 and 6) == 0) {
            p4 = p4 or if (p3.changed(p1)) 4 else 2
        }
        if ((p4 and 48) == 0) {
            p4 = p4 or if (p3.changed(p2)) 32 else 16
        }
        // 146 means p1 and p2 are both unchanged and bit 0 is clear. Only then can a skipping
        // composer jump over the row.
        if ((p4 and 147) == 146) {
            if (p3.skipping) {
                p3.skipToGroupEnd()
                return
            }
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, p4, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        // Throws ClassCastException if an element is not a JSONObject.
        val item = items.get(p2) as JSONObject
        p3.startReplaceGroup(761652418)
        sourceInformation(p3, "C*768@36407L76:NativeClientsServicesApp.kt#lodqiw")
        // A missing "id" reads as 0, so such rows show as selected when selectedRequestId is 0.
        CsRequestRow(item, item.optInt("id") == selectedRequestId, onSelect, onDelete, p3, 0)
        p3.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }



}
