package com.taldemex.cabinet

// Default content type for list items: null for every item.
val MacroRecorderNullContentType = { _: Any? -> null }
