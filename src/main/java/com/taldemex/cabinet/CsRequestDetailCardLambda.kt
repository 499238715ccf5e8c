/*
 * Wraps the request-detail card's values and callbacks in an object whose composable invoke draws
 * the card, so the values fixed at construction are the ones rendered.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.Composable
import org.json.JSONObject

/**
 * Holds every argument of csRequestDetailCard so the card can be passed as a composable slot.
 * invoke forwards them unchanged.
 */
class CsRequestDetailCardLambda(val request: JSONObject, val title: String, val onTitleChange: (String) -> Unit, val subtitle: String, val onSubtitleChange: (String) -> Unit, val editable: Boolean, val onEditable: (Boolean) -> Unit, val hint: String, val onHint: (Boolean) -> Unit, val onSave: () -> Unit, val label: String, val onLabel: (String) -> Unit, val onDismiss: () -> Unit, val onCancel: () -> Unit, val onAccept: () -> Unit, val onRetry: () -> Unit) {
    @Composable
    operator fun invoke() {
        // Arguments are positional and must follow csRequestDetailCard's parameter order;
        // neighbouring String and (String) -> Unit parameters share types, so a swap would still
        // compile.
        csRequestDetailCard(
            request,
            title,
            onTitleChange,
            subtitle,
            onSubtitleChange,
            editable,
            onEditable,
            hint,
            onHint,
            onSave,
            label,
            onLabel,
            onDismiss,
            onCancel,
            onAccept,
            onRetry
        )
    }



}
