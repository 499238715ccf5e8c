/*
 * Maps a list index to the content type of the profile at that index.
 */
package com.taldemex.cabinet


class VpnProfilesContentTypeIndex(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
