/*
 * Gives null as the content type for any labeled pair, whatever its second type.
 */
package com.taldemex.cabinet

object Spi4kaStepsNullContentType : (Pair<String, *>) -> Nothing? {
    override fun invoke(value: Pair<String, *>): Nothing? = null
}
