/*
 * Deletes a client service, replaces services with the list the API returns, and writes the result
 * or error text to message while busy is held true.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun deleteService(
    api: CsApi,
    token: String,
    id: Int,
    busy: MutableState<Boolean>,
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
    busy.value = true
    try {
        // The new list comes straight from the delete response, unlike deleteRequest, which
        // reloads the list in a separate call.
        services.value = api.deleteClientService(token, id)
        // The service fields are passed to fillService with null only when the deleted service was
        // selected.
        if (selectedServiceId.intValue == id) fillService(selectedServiceId, serviceName, serviceStatus, servicePeriod, serviceMonthly, serviceDiscounted, serviceYearly, serviceNote, serviceNotes, null)
        message.value = "Услуга удалена."
    } catch (error: Exception) {
        message.value = error.message ?: "Ошибка удаления услуги"
    } finally {
        busy.value = false
    }
}
