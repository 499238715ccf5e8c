package com.taldemex.cabinet

// Every control surface item shares the same (null) content type.
internal object SurfaceNullContentType : (Any?) -> Any? {
    /**
     * The argument is ignored, so any item, even null, maps to null.
     */
    override fun invoke(item: Any?): Any? = null
}
