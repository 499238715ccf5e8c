package com.taldemex.cabinet

// Every device item shares the same (null) content type.
internal object DeviceNullContentType : (Any?) -> Any? {
    /**
     * The argument is ignored, so any item, even null, maps to null.
     */
    override fun invoke(item: Any?): Any? = null
}
