/*
 * Returns a null content type for every item, ignoring its argument.
 */
package com.taldemex.cabinet

object Spi4kaChannelPickerBoundNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }

}
