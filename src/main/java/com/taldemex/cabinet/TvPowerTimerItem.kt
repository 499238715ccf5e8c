/*
 * Draws one day chip of a power-timer list, shown as selected when its Int key is in days; a tap
 * goes to PowerTimerDayToggle.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.TvPowerTimerItem(
    index: Int,
    items: List<Pair<Int, String>>,
    days: MutableState<Set<Int>>,
) {
    val item = items[index]

    RemoteChip(item.second, item.first in days.value, onClick = PowerTimerDayToggle(item, days))
}
