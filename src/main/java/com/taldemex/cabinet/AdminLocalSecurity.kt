/*
 * Keeps the admin lock's local state in a private SharedPreferences file: a salted SHA-256 hash of
 * a six-digit PIN, a biometric flag, and the times of the last unlock and last activity. setPin
 * stores a fresh salt and hash and also counts as an unlock, while verifyPin recomputes the hash
 * and calls markUnlocked only on a match. touch refreshes the activity time, and shouldLock
 * measures idle time from it.
 */
package com.taldemex.cabinet

import android.content.Context
import android.content.SharedPreferences

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Locale

class AdminLocalSecurity(context: Context) {
    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences("native_admin_hub_security", Context.MODE_PRIVATE)

    /**
     * True when either a PIN hash is stored or the biometric flag is set.
     */
    val configured: Boolean
        get() = !prefs.getString("pin_hash", null).isNullOrBlank() || biometricEnabled

    var biometricEnabled: Boolean
        get() = prefs.getBoolean("biometric_enabled", false)
        set(value) = prefs.edit().putBoolean("biometric_enabled", value).apply()

    val hasPin: Boolean
        get() = !prefs.getString("pin_hash", null).isNullOrBlank()

    fun setPin(pin: String) {
        // require throws IllegalArgumentException unless the PIN is exactly six digits, for
        // example "12345" or "12a456".
        require(pin.matches(Regex("\\d{6}"))) { "PIN должен быть из 6 цифр" }
        // A new salt on every call, so setting the same PIN twice stores different hashes.
        val salt = randomSalt()
        prefs.edit()
            .putString("pin_salt", salt)
            .putString("pin_hash", pinHash(pin, salt))
            .putLong("last_unlock", System.currentTimeMillis())
            .putLong("last_activity", System.currentTimeMillis())
            .apply()
    }

    fun verifyPin(pin: String): Boolean {
        // With no salt or no hash stored, every PIN fails and nothing is marked unlocked.
        val salt = prefs.getString("pin_salt", null) ?: return false
        val expected = prefs.getString("pin_hash", null) ?: return false
        val ok = pinHash(pin, salt) == expected
        if (ok) markUnlocked()
        return ok
    }

    fun markUnlocked() {
        val now = System.currentTimeMillis()
        prefs.edit()
            .putLong("last_unlock", now)
            .putLong("last_activity", now)
            .apply()
    }

    fun touch() {
        prefs.edit().putLong("last_activity", System.currentTimeMillis()).apply()
    }

    // Locks after three minutes without recorded activity.
    fun shouldLock(): Boolean {
        val last = prefs.getLong("last_activity", 0L)
        // last > 0 keeps a store that never recorded activity from locking, and 3 * 60 * 1000 =
        // 180000 ms, so activity exactly 180000 ms ago already locks.
        return configured && last > 0L && System.currentTimeMillis() - last >= 3 * 60 * 1000L
    }

    /**
     * The timestamps are kept, but configured becomes false, so shouldLock then returns false.
     */
    fun resetLocalSecurity() {
        prefs.edit()
            .remove("pin_salt")
            .remove("pin_hash")
            .putBoolean("biometric_enabled", false)
            .apply()
    }

    private fun randomSalt(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        // 16 bytes become 32 lowercase hex characters.
        return bytes.joinToString("") { "%02x".format(Locale.US, it) }
    }

    private fun pinHash(pin: String, salt: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        // Salt and PIN are joined by a colon before hashing, and the digest becomes 64 hex
        // characters.
        val bytes = digest.digest((salt + ":" + pin).toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { "%02x".format(Locale.US, it) }
    }
}
