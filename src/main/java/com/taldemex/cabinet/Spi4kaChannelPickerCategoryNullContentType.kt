/*
 * Returns null as the content type for any item it is given.
 */
package com.taldemex.cabinet

object Spi4kaChannelPickerCategoryNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }

}
