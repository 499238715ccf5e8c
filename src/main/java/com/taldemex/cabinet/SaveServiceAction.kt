/*
 * Saves the service form. It builds a payload from the current field values, then patches or
 * creates the service through CsApi and replaces the list with the one the call returns. The form
 * state is then passed to fillService with no row. Busy is held for the whole sequence, and the
 * outcome is written to message.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun saveServiceAction(
    api: CsApi,
    token: String,
    clientId: Int,
    busy: MutableState<Boolean>,
    serviceName: MutableState<String>,
    serviceStatus: MutableState<String>,
    servicePeriod: MutableState<String>,
    serviceMonthly: MutableState<String>,
    serviceDiscounted: MutableState<String>,
    serviceYearly: MutableState<String>,
    serviceNote: MutableState<String>,
    serviceNotes: MutableState<String>,
    selectedServiceId: MutableIntState,
    services: MutableState<List<JSONObject>>,
    message: MutableState<String>
) {
    busy.value = true
    try {
        // The fields are passed as raw strings, in the positional order csServicePayload takes.
        val payload = csServicePayload(
            serviceName.value,
            serviceStatus.value,
            servicePeriod.value,
            serviceMonthly.value,
            serviceDiscounted.value,
            serviceYearly.value,
            serviceNote.value,
            serviceNotes.value
        )
        // An existing service is patched, otherwise a new one is created for the client
        services.value =
            if (selectedServiceId.intValue > 0) {
                // Any id above zero counts as a selection: id 7 patches service 7, while id 0
                // falls through to create under clientId.
                api.patchClientService(token, selectedServiceId.intValue, payload)
            } else {
                api.createClientService(token, clientId, payload)
            }
        // This runs only if the API call returned, so a failed save leaves the form fields as
        // typed.
        fillService(
            selectedServiceId = selectedServiceId,
            serviceName = serviceName,
            serviceStatus = serviceStatus,
            servicePeriod = servicePeriod,
            serviceMonthly = serviceMonthly,
            serviceDiscounted = serviceDiscounted,
            serviceYearly = serviceYearly,
            serviceNote = serviceNote,
            serviceNotes = serviceNotes,
            row = null
        )
        message.value = "Услуга сохранена."
    } catch (e: Exception) {
        // If the exception has no message, a fixed error text is used.
        message.value = e.message ?: "Ошибка услуги"
    } finally {
        busy.value = false
    }
}
