/*
 * Holds the shared colour palette and small Compose building blocks of the screens. There are two
 * colour sets, one for light screens and one for dark remote screens. Chips and buttons switch
 * their fill, border and text colour on selected and enabled flags. Line icons are drawn on a
 * Canvas and sized from its draw area, and the rest are plain rows of text. Each composable is
 * stateless: it takes its text, flags and click callback from the caller and keeps nothing between
 * recompositions.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Light admin screens
val TextMain = Color(0xFF07122E)
val TextSoft = Color(0xFF4C5F78)
val TextMuted = Color(0xFF8A97A8)
val Red = Color(0xFFD93B3B)
val Gold = Color(0xFFD7A93B)

// Dark TV-remote screens
val RemotePanel = Color(0xFF0B1626)
/**
 * Fill of an unselected chip and of a disabled action button.
 */
val RemotePanel2 = Color(0xFF12233A)
/**
 * Fill and border of a selected chip and fill of an enabled action button; on that blue the text
 * switches to RemotePanel so it stays readable.
 */
val RemoteBlue = Color(0xFF3DA5FF)
/**
 * Border of an unselected chip only; the action button has no border.
 */
val RemoteLine = Color(0xFF24405F)
val RemoteText = Color(0xFFEAF2FF)
/**
 * Text colour of any disabled chip or action button.
 */
val RemoteSoft = Color(0xFF8FA6C4)
val RemoteGreen = Color(0xFF3DDC84)

/** A selectable chip of the remote screens; a selected chip is filled blue, a disabled one dimmed. */
@Composable
fun RemoteChip(text: String, selected: Boolean, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) {
    // clip comes before background so the fill takes the rounded shape, and padding comes after
    // clickable so the whole padded area takes taps.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) RemoteBlue else RemotePanel2)
            .border(1.dp, if (selected) RemoteBlue else RemoteLine, RoundedCornerShape(12.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 7.dp),
        contentAlignment = Alignment.Center
    ) {
        // Disabled wins over selected: a chip that is both selected and disabled keeps the blue
        // fill but gets RemoteSoft text. Long text is cut to one line with an ellipsis.
        Text(text, color = if (!enabled) RemoteSoft else if (selected) RemotePanel else RemoteText, fontSize = 12.sp, fontWeight = FontWeight.Black, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** A small command button of the remote screens. */
@Composable
fun RemoteMiniCommand(text: String, selected: Boolean = false, onClick: () -> Unit) {
    // Never disabled and takes no modifier, so it always sizes to its own text.
    RemoteChip(text, selected, onClick = onClick)
}

/** A wide action button of the remote screens. */
@Composable
fun RemoteActionButton(label: String, onAction: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // Unlike RemoteChip it has no border and no selected state; enabled alone picks both fill and
    // text colour.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(if (enabled) RemoteBlue else RemotePanel2)
            .clickable(enabled = enabled, onClick = onAction)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(label, color = if (enabled) RemotePanel else RemoteSoft, fontSize = 13.sp, fontWeight = FontWeight.Black, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** A line icon by name; "warning" is a triangle, any other name a circle. */
@Composable
fun ExperimentalLineIcon(name: String, color: Color, modifier: Modifier) {
    Canvas(modifier) {
        // The stroke is a tenth of the shorter side, so the icon scales with its modifier size;
        // for example, a 40×60 px canvas gets a 4 px stroke.
        val stroke = Stroke(width = size.minDimension / 10f)
        // Names match exactly; any other string, a blank one included, draws the circle.
        if (name == "warning") {
            val path = Path().apply {
                // The apex sits at top centre and the base corners at 8% and 92% of the width,
                // both at 88% of the height.
                moveTo(size.width / 2f, size.height * 0.1f)
                lineTo(size.width * 0.92f, size.height * 0.88f)
                lineTo(size.width * 0.08f, size.height * 0.88f)
                close()
            }
            drawPath(path, color, style = stroke)
            // The mark inside runs down the centre line from 38% to 62% of the height, with the
            // same width as the outline.
            drawLine(color, Offset(size.width / 2f, size.height * 0.38f), Offset(size.width / 2f, size.height * 0.62f), stroke.width)
        } else {
            // With no radius or centre given, the circle uses half the shorter side at the canvas
            // centre, so half the stroke lies beyond the edge.
            drawCircle(color, style = stroke)
        }
    }
}

/** Placeholder art of the loading row: one solid gold circle. */
@Composable
fun MiniCatLoader(modifier: Modifier) {
    // The circle comes from clip before background, so the fill takes whatever size the caller's
    // modifier gives.
    Box(modifier.clip(CircleShape).background(Gold))
}

/** Three bars. */
@Composable
fun HamburgerIcon(modifier: Modifier, color: Color) {
    Canvas(modifier) {
        // The height is split into sevenths: each bar is one seventh thick, with centres at 1, 3.5
        // and 6 sevenths. On a 28 px tall icon that gives 4 px bars at y = 4, 14 and 24.
        val bar = size.height / 7f
        for (i in 0..2) {
            val y = bar + i * 2.5f * bar
            drawLine(color, Offset(0f, y), Offset(size.width, y), bar)
        }
    }
}

@Composable
fun InsurancePlanRow(name: String, price: String) {
    Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The name takes all the width the price leaves, which pushes the price to the right edge.
        Text(name, color = TextMain, fontSize = 13.sp, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
        Text(price, color = TextSoft, fontSize = 11.sp)
    }
}

@Composable
fun InsuranceHelpText(text: String) {
    Text(text, color = TextSoft, fontSize = 11.sp, lineHeight = 15.sp, modifier = Modifier.padding(top = 3.dp))
}

/** The web code workspace's settings; only MainActivity's unused WorkspaceCodeWebContent names it. */
class WorkspaceCodeWebConfig(val url: String)

@Composable
fun WorkspaceCodeWebApp(config: WorkspaceCodeWebConfig) {
    Column { Text(config.url, color = TextMain) }
}
