package com.taldemex.cabinet

/** contentType по умолчанию для списка: для любого элемента null. */
object AudioSourceNullContentType : (Any?) -> Nothing? {
    /**
     * Always null for any item, so all items share one type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
