/* Stand-in endpoints of the program's backend for the TV remote (macro share). */
package com.taldemex.cabinet.stubs

internal fun StubServer.installRemote() {
}
