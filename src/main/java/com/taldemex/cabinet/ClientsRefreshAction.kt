/*
 * Refreshes the client list and then the services for the selected client as one step, raising
 * busy for its duration and reporting success or the error text through message.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun refreshClientsAndServices(
    busy: MutableState<Boolean>,
    api: CsApi,
    token: String,
    clientQuery: MutableState<String>,
    clients: MutableState<List<JSONObject>>,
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
    message: MutableState<String>,
) {
    busy.value = true
    try {
        refreshClients(
            api,
            token,
            clientQuery,
            clients,
            selectedClientId,
        )
        // Runs only after refreshClients returns and shares the same selectedClientId state, so it
        // works with whatever selection that call left.
        refreshServices(
            api,
            token,
            selectedClientId,
            services,
            selectedServiceId,
            serviceName,
            serviceStatus,
            servicePeriod,
            serviceMonthly,
            serviceDiscounted,
            serviceYearly,
            serviceNote,
            serviceNotes,
        )
        message.value = "Клиенты обновлены."
    } catch (error: Exception) {
        // If refreshClients throws, refreshServices is skipped; an exception without a message
        // falls back to the fixed text.
        message.value = error.message ?: "Ошибка клиентов"
    } finally {
        // Cleared in finally so busy resets on success and on failure alike.
        busy.value = false
    }
}
