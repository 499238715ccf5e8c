/*
 * Maps an index to the key of the pair stored at that position.
 */
package com.taldemex.cabinet

internal class PowerTimerKeyLookup(
    private val key: (Pair<Int, String>) -> Any,
    private val items: List<Pair<Int, String>>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
