/*
 * Maps an index to the content type of the Int and String pair stored there.
 */
package com.taldemex.cabinet

internal class PowerTimerContentTypeLookup(
    private val contentType: (Pair<Int, String>) -> Any?,
    private val items: List<Pair<Int, String>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
