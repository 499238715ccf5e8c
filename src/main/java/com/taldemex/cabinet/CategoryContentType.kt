/*
 * Turns a list position into items[index], then asks contentType about that entry.
 */
package com.taldemex.cabinet

class CategoryContentType(private val contentType: (Int) -> Any?, private val items: List<Int>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
