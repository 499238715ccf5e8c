package com.taldemex.cabinet

/**
 * Gives every app a null content type, so all items share one type.
 */
private object QuickTvAppsItemNullContentType : Function1<TvDeviceApp, Nothing?> {
    operator override fun invoke(tvDeviceApp: TvDeviceApp): Nothing? = null
}
