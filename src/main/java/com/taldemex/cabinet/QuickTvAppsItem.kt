/*
 * Draws one tile in a lazy list of quick-launch apps. invoke looks up the app at the given index
 * and renders a rounded gradient badge showing its label, with a one-line title below it. Tapping
 * the badge passes that app to onLaunchApp.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds the app list and the launch callback so one instance can serve every index. items must be
 * the list the lazy list was sized from, because index is used on it directly.
 */
class QuickTvAppsItem(
    private val items: List<QuickApp>,
    private val onLaunchApp: (QuickApp) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // An index outside items throws IndexOutOfBoundsException.
        val app = items[index]
        // The column is 70 dp wide and the badge 64 dp, so centring leaves 3 dp on each side. The
        // title gets that extra width before it is cut short.
        Column(
            modifier = Modifier.width(70.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // clip comes before background and clickable, so both the gradient and the touch
            // ripple stay inside the 14 dp rounded corners, which the border repeats. The gradient
            // runs from the app's accent colour to RemotePanel.
            Box(
                modifier = Modifier
                    .width(64.dp)
                    .height(44.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(
                        Brush.linearGradient(
                            colors = listOf(
                                Color(app.accentColor),
                                RemotePanel
                            )
                        )
                    )
                    .border(
                        width = 1.dp,
                        color = Color.White.copy(alpha = 0.16f),
                        shape = RoundedCornerShape(14.dp)
                    )
                    .clickable(onClick = { onLaunchApp(app) }),
                contentAlignment = Alignment.Center
            ) {
                // The label is the badge's only content, and contentAlignment centres it.
                Text(
                    text = app.label,
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Black
                )
            }
            // With maxLines = 1 and Ellipsis, a title of any length stays on one line.
            Text(
                text = app.title,
                color = RemoteSoft,
                fontSize = 10.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }

}
