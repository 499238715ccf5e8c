/*
 * Content-type function that gives null for every gesture, whatever the argument.
 */
package com.taldemex.cabinet

object Spi4kaGesturesNullContentType : (DrawingGesture) -> Nothing? {
    override fun invoke(value: DrawingGesture): Nothing? = null
}
