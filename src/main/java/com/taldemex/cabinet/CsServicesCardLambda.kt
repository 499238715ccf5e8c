/*
 * Captures a client, its services, the selected service id and the card's texts and callbacks, and
 * draws the services card with them when invoked as a composable.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.Composable
import org.json.JSONObject

/**
 * All fields are vals fixed at construction, so showing changed values takes a new instance.
 */
class CsServicesCardLambda(val client: JSONObject, val onAdd: () -> Unit, val services: List<JSONObject>, val selectedServiceId: Int, val onSelect: (Int) -> Unit, val searchText: String, val onSearch: (String) -> Unit, val placeholder: String, val onPlaceholder: (String?) -> Unit, val emptyText: String, val onEmptyText: (String?) -> Unit, val actionLabel: String, val onActionLabel: (String?) -> Unit, val footerText: String, val onFooter: (String?) -> Unit, val onFooterClick: () -> Unit, val onClear: () -> Unit, val badge: String, val onBadge: (String?) -> Unit, val note: String, val onNote: (String?) -> Unit, val caption: String, val onCaption: (String?) -> Unit, val onStart: () -> Unit, val onStop: () -> Unit) {
    @Composable
    operator fun invoke() {
        // Positional call: order must match csServicesCard's parameters, since many neighbouring
        // String and (String?) -> Unit parameters would still compile if swapped.
        csServicesCard(
            client,
            onAdd,
            services,
            selectedServiceId,
            onSelect,
            searchText,
            onSearch,
            placeholder,
            onPlaceholder,
            emptyText,
            onEmptyText,
            actionLabel,
            onActionLabel,
            footerText,
            onFooter,
            onFooterClick,
            onClear,
            badge,
            onBadge,
            note,
            onNote,
            caption,
            onCaption,
            onStart,
            onStop
        )
    }



}
