/*
 * Reports null as the content type for every list position.
 */
package com.taldemex.cabinet

class CategoryNullContentType : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return null
    }
}
