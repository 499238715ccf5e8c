/* Stand-in endpoints of the program's backend for IPTV channels and the playable stream. */
package com.taldemex.cabinet.stubs

internal fun StubServer.installIptv() {
}
