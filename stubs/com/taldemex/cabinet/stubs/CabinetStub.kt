/* Stand-in endpoints of the program's backend for the cabinet and moderation. */
package com.taldemex.cabinet.stubs

internal fun StubServer.installCabinet() {
}
