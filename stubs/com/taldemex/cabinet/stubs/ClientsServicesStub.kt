/* Stand-in endpoints of the program's backend for clients + services (CsApi). */
package com.taldemex.cabinet.stubs

internal fun StubServer.installClientsServices() {
}
