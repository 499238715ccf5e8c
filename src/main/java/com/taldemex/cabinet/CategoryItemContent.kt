/*
 * Draws one category tab in a lazy list. The list position is first turned into a category index
 * through items. The tab is highlighted when that index equals the shared categoryIndex state, and
 * tapping it writes the index there. Because every tab reads that one state, a tap moves the
 * highlight from the old tab to the new one.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LazyItemScope.CategoryItemContent(index: Int, items: List<Int>, categories: List<Spi4kaRemoteCategory>, categoryIndex: MutableIntState) {
    // index is a position in the list, while row is the category index used for the highlight, the
    // click and the title, so every entry of items must be a valid index into categories.
    val row = items[index]
    // The click lambda is remembered with categoryIndex and row as keys, so the same handler is
    // kept across recompositions until either of them changes.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (row == categoryIndex.intValue) Color(0xFF15304C) else Color.Transparent)
            // Selecting a tab makes it the current category
            .clickable(onClick = remember(categoryIndex, row) { { categoryIndex.intValue = row } })
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            categories[row].title,
            color = if (row == categoryIndex.intValue) RemoteBlue else RemoteText,
            fontSize = 12.sp,
            fontWeight = FontWeight.Black
        )
    }
}
