/*
 * Suspends for delayMs, then sends the key once; if the wait is cancelled, no key is sent.
 */
package com.taldemex.cabinet

import kotlinx.coroutines.delay

suspend fun tvEquipmentRemoteKeyRepeat(
    delayMs: Long,
    onKey: (RemoteKey) -> Unit,
    key: RemoteKey,
) {
    delay(delayMs)
    onKey(key)
}
