/*
 * Pairs a sent count with a started flag that may be null.
 */
package com.taldemex.cabinet

private data class LaunchAttempt(val sentCount: Int, val started: Boolean?)
