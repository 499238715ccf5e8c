/*
 * Maps a list index to the key of its labeled step pair.
 */
package com.taldemex.cabinet

class Spi4kaStepsKey<T>(
    private val key: (Pair<String, T>) -> Any,
    private val items: List<Pair<String, T>>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
