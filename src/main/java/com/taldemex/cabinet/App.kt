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
            "adminhub" -> nativeAdminHubApp
            "rumobileadmin" -> ruMobileAdminApp
            "clientsiptv" -> nativeIptvAdminApp
            "clientsvpn" -> nativeVpnAdminApp
            "bgwmoderation" -> nativeBgwModerationApp
            "clientsusers" -> nativeClientsUsersApp
            "clientsservices" -> nativeClientsServicesApp
            "mobicombphones" -> mobicombPhonesApp
            "mobicomb" -> mobicombUpdateApp
            else -> cabinetApp
        }
    }
    app()
}
