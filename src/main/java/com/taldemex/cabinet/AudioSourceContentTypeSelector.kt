/*
 * Maps a list index to the content type of that item; out-of-range indices throw.
 */
package com.taldemex.cabinet

class AudioSourceContentTypeSelector(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
