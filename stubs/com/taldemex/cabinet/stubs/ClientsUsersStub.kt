/* Stand-in endpoints of the program's backend for clients + users (CuApi) and clients + VPN. */
package com.taldemex.cabinet.stubs

internal fun StubServer.installClientsUsers() {
}
