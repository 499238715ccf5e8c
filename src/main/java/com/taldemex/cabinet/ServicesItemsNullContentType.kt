package com.taldemex.cabinet

import kotlin.jvm.internal.Lambda

/**
 * Content type for service rows: null for every item, whatever is passed.
 */
object ServicesItemsNullContentType : Lambda<Void?>(1), Function1<Any?, Void?> {
    override fun invoke(p1: Any?): Void? {
        return null
    }



}
