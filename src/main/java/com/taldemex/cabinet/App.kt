package com.taldemex.cabinet

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * Picks the app that the activity shows. The program's brand is "rumobileadmin"; a launch intent
 * may name another with the string extra "brand".
 */
@Composable
fun App() {
    val activity = LocalContext.current as? Activity
    val brand = activity?.intent?.getStringExtra("brand") ?: "rumobileadmin"
    val app = with(ComposableSingletonsMainActivityKt) {
        when (brand) {
            "adminhub" -> `lambda$-1086407051`
            "rumobileadmin" -> `lambda$1583385068`
            "clientsiptv" -> `lambda$-1911046675`
            "clientsvpn" -> `lambda$-1110511122`
            "bgwmoderation" -> `lambda$-309975569`
            "clientsusers" -> `lambda$490559984`
            "clientsservices" -> `lambda$1291095537`
            "mobicombphones" -> `lambda$2091631090`
            "mobicomb" -> `lambda$-1402800653`
            else -> `lambda$-17722854`
        }
    }
    app()
}
