package com.taldemex.cabinet

import kotlin.jvm.functions.Function1

/**
 * Returns null for every item, whatever its type.
 */
object ClientPickerDefaultNull : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
