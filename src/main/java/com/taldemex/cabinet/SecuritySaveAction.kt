/*
 * Saves the lock setup from Compose state. When biometrics are requested, it calls
 * showAdminBiometric and stores the PIN in both callbacks, with the first enabling biometrics and
 * the second disabling them. Otherwise it stores the PIN alone. Each path sets a message, calls
 * onReady, and clears busy.
 */
package com.taldemex.cabinet

import android.content.Context

import androidx.compose.runtime.MutableState

class SecuritySaveAction(
    private val context: Context,
    private val security: AdminLocalSecurity,
    private val onReady: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val enableBio: MutableState<Boolean>,
    private val pin: MutableState<String>
) {
    fun save() {
        busy.value = true
        message.value = "Сохраняю защиту..."
        if (enableBio.value) {
            // The second callback puts its msg in front of the PIN-saved note, and setPin runs
            // inside each callback.
            showAdminBiometric(context, { security.biometricEnabled = true; security.setPin(pin.value); message.value = "Защита сохранена."; onReady(); busy.value = false }, { msg -> security.biometricEnabled = false; security.setPin(pin.value); message.value = "$msg PIN сохранен."; onReady(); busy.value = false })
        } else {
            security.biometricEnabled = false
            // setPin throws for anything but six digits, which skips the message, onReady and the
            // busy reset.
            security.setPin(pin.value)
            message.value = "Защита сохранена."
            onReady()
            busy.value = false
        }
    }
}
