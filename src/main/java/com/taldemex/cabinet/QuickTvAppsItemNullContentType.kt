/*
 * Content type function that gives every quick app a null content type.
 */
package com.taldemex.cabinet

object QuickTvAppsItemNullContentType : Function1<QuickApp, Nothing?> {
    operator override fun invoke(quickApp: QuickApp): Nothing? = null
}
