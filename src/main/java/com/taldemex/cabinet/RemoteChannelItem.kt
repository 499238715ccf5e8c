/*
 * Draws one channel of a lazy list as a full-width row that, on tap, passes the channel's playback
 * URL, two false flags, name, id and playable URL to onSend.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.RemotePanelChannelItem(
    index: Int,
    items: List<Spi4kaRemoteChannel>,
    onSend: (String, Boolean, Boolean, String, String, String) -> Unit,
) {
    // An index outside items makes this lookup throw.
    val channel = items[index]
    // Clip precedes background and clickable so the fill and the ripple keep the rounded corners;
    // padding follows clickable so the padded area also takes taps.
    Row(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(RemotePanel2).border(1.dp, RemoteBlue.copy(alpha = .22f), RoundedCornerShape(12.dp))
        .clickable(onClick = remember(onSend, channel) { { onSend(channel.playbackUrl, false, false, channel.name, channel.id, channel.playableUrl) } }).padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        // Weight gives the name the leftover width, pushing the arrow to the right edge.
        Text(channel.name, color = RemoteText, fontWeight = FontWeight.Black, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
        Text("›", color = RemoteSoft, fontWeight = FontWeight.Black, fontSize = 18.sp)
    }
}
