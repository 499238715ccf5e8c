/*
 * Content type function that gives every mode a null content type.
 */
package com.taldemex.cabinet

object MyGksItemNullContentType : Function1<MyGksRemoteMode, Nothing?> {
    operator override fun invoke(mode: MyGksRemoteMode): Nothing? = null
}
