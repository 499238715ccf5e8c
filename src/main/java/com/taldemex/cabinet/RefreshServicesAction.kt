/*
 * Wraps refreshServices in a busy flag and a user message. It sets busy and passes the client
 * selection, the service list and every service form field to refreshServices. It then reports
 * success or the exception text, and clears busy in finally so the flag never stays set after a
 * failure.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun refreshServicesAction(
    busy: MutableState<Boolean>,
    api: CsApi,
    token: String,
    selectedClientId: MutableIntState,
    services: MutableState<List<JSONObject>>,
    selectedServiceId: MutableIntState,
    serviceName: MutableState<String>,
    serviceStatus: MutableState<String>,
    servicePeriod: MutableState<String>,
    serviceMonthly: MutableState<String>,
    serviceDiscounted: MutableState<String>,
    serviceYearly: MutableState<String>,
    serviceNote: MutableState<String>,
    serviceNotes: MutableState<String>,
    message: MutableState<String>
) {
    // Busy is set before the suspend call, so the flag is already true while the request is
    // running.
    busy.value = true
    try {
        refreshServices(
            api = api,
            token = token,
            selectedClientId = selectedClientId,
            services = services,
            selectedServiceId = selectedServiceId,
            serviceName = serviceName,
            serviceStatus = serviceStatus,
            servicePeriod = servicePeriod,
            serviceMonthly = serviceMonthly,
            serviceDiscounted = serviceDiscounted,
            serviceYearly = serviceYearly,
            serviceNote = serviceNote,
            serviceNotes = serviceNotes
        )
        // This line is reached only when refreshServices returns without throwing.
        message.value = "Услуги обновлены."
    } catch (e: Exception) {
        // If the exception carries no message, a fixed error text is shown instead.
        message.value = e.message ?: "Ошибка услуг"
    } finally {
        busy.value = false
    }
}
