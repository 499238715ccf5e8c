/*
 * Maps a lazy-list index to its item and returns the caller's content type for that item.
 */
package com.taldemex.cabinet

import org.json.JSONObject

class CsServicesCardItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<JSONObject>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
