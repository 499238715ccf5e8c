/* Stand-in endpoints of the program's backend for the admin hub (HubSession). */
package com.taldemex.cabinet.stubs

internal fun StubServer.installAdminHub() {
}
