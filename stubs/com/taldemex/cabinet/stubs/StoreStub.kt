/* Stand-in endpoints of the program's backend for the RU Mobile Store (RuStoreAuthApi, RuMobilePublicApi). */
package com.taldemex.cabinet.stubs

internal fun StubServer.installStore() {
}
