/*
 * Maps a list index to the non-null key computed for that item.
 */
package com.taldemex.cabinet

class AudioSourceKeySelector(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
