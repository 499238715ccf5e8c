/*
 * Flips the pair's Int in the shared set by assigning a new set, so observers of the state see the
 * change; for example, {1, 3} toggled with 3 becomes {1}.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.MutableState

internal class PowerTimerDayToggle(
    private val item: Pair<Int, String>,
    private val days: MutableState<Set<Int>>,
) : () -> Unit {
    override fun invoke() {
        val selected = item.first in days.value
        days.value = if (selected) days.value - item.first else days.value + item.first
    }
}
