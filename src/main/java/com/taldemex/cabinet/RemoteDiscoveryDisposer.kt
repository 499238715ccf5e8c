/*
 * Stops the given remote discovery when its disposable effect is disposed.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.DisposableEffectResult

class RemoteDiscoveryDisposer(private val discovery: RemoteDiscovery) : DisposableEffectResult {
    override fun dispose() {
        discovery.stop()
    }
}
