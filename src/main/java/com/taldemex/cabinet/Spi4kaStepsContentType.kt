/*
 * Generic form for labeled steps: maps a list index to the content type of its pair.
 */
package com.taldemex.cabinet

class Spi4kaStepsContentType<T>(
    private val contentType: (Pair<String, T>) -> Any?,
    private val items: List<Pair<String, T>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
