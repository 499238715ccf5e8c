/*
 * Holds each reusable composable lambda of the screen layer as a field of one object, so every
 * read of a field returns the same lambda instance instead of building a new one at each call
 * site. The fields fall into three kinds: no-receiver roots that wrap one app composable each,
 * fixed texts for empty states, dialog titles and buttons, and a few small layouts such as a
 * status header and a loading row. The receiver type of each field (ColumnScope, RowScope,
 * LazyItemScope or none) decides which content slot it can be passed to. No field reads state, so
 * each draws the same thing every time.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Silences IDE spelling warnings across the whole object, including its Cyrillic string literals.
 */
@Suppress("SpellCheckingInspection")
internal object ComposableSingletonsMainActivityKt {

    /**
     * Each root field only forwards to one app composable, so it can be handed over wherever a
     * no-argument composable is expected.
     */
    internal val nativeAdminHubApp: @Composable () -> Unit = {
        NativeAdminHubApp()
    }
    internal val ruMobileAdminApp: @Composable () -> Unit = {
        RuMobileAdminApp()
    }
    internal val nativeIptvAdminApp: @Composable () -> Unit = {
        NativeIptvAdminApp()
    }
    internal val nativeVpnAdminApp: @Composable () -> Unit = {
        NativeVpnAdminApp()
    }
    internal val nativeBgwModerationApp: @Composable () -> Unit = {
        NativeBgwModerationApp()
    }
    internal val nativeClientsUsersApp: @Composable () -> Unit = {
        NativeClientsUsersApp()
    }
    internal val nativeClientsServicesApp: @Composable () -> Unit = {
        NativeClientsServicesApp()
    }
    internal val mobicombPhonesApp: @Composable () -> Unit = {
        MobicombPhonesApp()
    }
    internal val mobicombUpdateApp: @Composable () -> Unit = {
        MobicombUpdateApp()
    }
    internal val cabinetApp: @Composable () -> Unit = {
        CabinetApp()
    }
    /**
     * With a ColumnScope receiver this can only be invoked inside Column-style content, not in a
     * Row or lazy item slot.
     */
    internal val searchResultsEmpty: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "\u0420\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u044b \u043f\u043e\u044f\u0432\u044f\u0442\u0441\u044f \u043f\u043e\u0441\u043b\u0435 \u043f\u043e\u0438\u0441\u043a\u0430.",
            color = TextSoft,
            fontSize = 11.sp
        )
    }
    internal val qrLinksEmpty: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "QR \u0441\u0441\u044b\u043b\u043a\u0438 \u0437\u0430\u0433\u0440\u0443\u0437\u044f\u0442\u0441\u044f \u043f\u043e\u0441\u043b\u0435 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f \u043a\u0430\u0431\u0438\u043d\u0435\u0442\u0430.",
            color = TextSoft,
            fontSize = 11.sp
        )
    }
    /**
     * RowScope is the receiver of Material3 button content, so this fits a button's content slot;
     * red text with Black weight marks the destructive choice more strongly than the Bold,
     * soft-coloured cancel text below.
     */
    internal val deleteQrLinkConfirmText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Удалить",
            color = Red,
            fontWeight = FontWeight.Black
        )
    }
    internal val deleteQrLinkCancelText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Отмена",
            color = TextSoft,
            fontWeight = FontWeight.Bold
        )
    }
    /**
     * No receiver, so it fits a plain () -> Unit slot such as a dialog title.
     */
    internal val deleteQrLinkTitle: @Composable () -> Unit = {
        Text(
            text = "Удалить QR ссылку?",
            color = TextMain,
            fontWeight = FontWeight.Black
        )
    }
    /**
     * Kept separate from the QR-link pair even though the text and styling match, so changing one
     * dialog's buttons leaves the other unchanged.
     */
    internal val deleteRedirectsConfirmText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Удалить",
            color = Red,
            fontWeight = FontWeight.Black
        )
    }
    internal val deleteRedirectsCancelText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Отмена",
            color = TextSoft,
            fontWeight = FontWeight.Bold
        )
    }
    internal val deleteRedirectsTitle: @Composable () -> Unit = {
        Text(
            text = "Удалить редиректы?",
            color = TextMain,
            fontWeight = FontWeight.Black
        )
    }
    /**
     * Lays out an icon badge on the left and a two-line text block on the right, both centred
     * vertically with 11dp between them.
     */
    internal val cabinetStatusHeader: @Composable () -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Clip comes before background so the fill takes the 12dp rounded corners; the border
            // is given the same shape so its outline follows that curve.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFFFFF6E5))
                    .border(1.dp, Color(0xFFEFCB78), RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center
            ) {
                // A 25dp icon centred in the 38dp badge leaves (38 - 25) / 2 = 6.5dp of fill on
                // each side.
                ExperimentalLineIcon(
                    "warning",
                    Color(0xFFD7A93B),
                    Modifier.size(25.dp)
                )
            }
            // weight(1f) gives this column all the width left after the 38dp badge and the 11dp
            // gap, so long text shrinks into that space instead of pushing the badge aside.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Статус кабинета",
                    color = Color(0xFF07122E),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Black
                )
                // Capped at two lines with an ellipsis so the header's height stays bounded
                // whatever the text length.
                Text(
                    text = "Данные сервисов загружены. Обновите при необходимости.",
                    color = Color(0xFF4C5F78),
                    fontSize = 11.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
    /**
     * Emits a title and then one Text per string from gksShieldModelLines; with an empty list only
     * the title shows. The Texts are not wrapped in a layout, so they stack only when the caller
     * places this inside a Column.
     */
    internal val defModels: @Composable () -> Unit = {
        Text(
            text = "Модели DEF",
            color = TextMain,
            fontSize = 18.sp,
            fontWeight = FontWeight.Black
        )
        gksShieldModelLines().forEach { line ->
            Text(
                text = line,
                modifier = Modifier.padding(top = 5.dp),
                color = TextSoft,
                fontSize = 11.sp,
                lineHeight = 15.sp
            )
        }
    }
    /**
     * The LazyItemScope receiver lets these be passed as the content of a single lazy-list item;
     * the operations, messages and polls versions use 8dp padding, while publications use 10dp.
     */
    internal val operationsEmpty: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Операций пока нет.",
            modifier = Modifier.padding(8.dp),
            color = TextSoft,
            fontSize = 12.sp
        )
    }
    internal val publicationsEmpty: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Публикаций пока нет.",
            modifier = Modifier.padding(10.dp),
            color = TextSoft,
            fontSize = 12.sp
        )
    }
    internal val messagesEmpty: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Сообщений пока нет.",
            modifier = Modifier.padding(8.dp),
            color = TextSoft,
            fontSize = 12.sp
        )
    }
    internal val pollsEmpty: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Опросов пока нет.",
            modifier = Modifier.padding(8.dp),
            color = TextSoft,
            fontSize = 12.sp
        )
    }
    /**
     * Black text on a no-receiver slot, suited to menu-entry style labels; the publication and
     * comment edit/delete labels are identical copies kept as separate fields.
     */
    internal val publicationEditText: @Composable () -> Unit = {
        Text(
            text = "Редактировать",
            color = Color.Black,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
    internal val publicationDeleteText: @Composable () -> Unit = {
        Text(
            text = "Удалить",
            color = Color.Black,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
    /**
     * Unlike the other empty states this one uses TextMuted instead of TextSoft.
     */
    internal val commentsEmpty: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Комментариев пока нет.",
            modifier = Modifier.padding(8.dp),
            color = TextMuted,
            fontSize = 12.sp
        )
    }
    internal val commentEditText: @Composable () -> Unit = {
        Text(
            text = "Редактировать",
            color = Color.Black,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
    internal val commentDeleteText: @Composable () -> Unit = {
        Text(
            text = "Удалить",
            color = Color.Black,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
    /**
     * Title and body are two sibling Texts with no wrapping layout, so they appear one under the
     * other only inside a Column; the body's 18sp line height on 12sp text spaces out the
     * multi-line notice.
     */
    internal val financeNotice: @Composable () -> Unit = {
        Text(
            text = "Контроль финансов",
            color = TextMain,
            fontSize = 20.sp,
            fontWeight = FontWeight.Black
        )
        Text(
            text = "Начиная с версии 0.7.2 финансовые записи, категории, цели и совместные пакеты хранятся только локально на устройстве. Сервер не принимает и не хранит данные калькулятора.",
            modifier = Modifier.padding(top = 6.dp),
            color = TextSoft,
            fontSize = 12.sp,
            lineHeight = 18.sp
        )
    }
    /**
     * Shows MiniCatLoader, a 24dp Gold progress spinner and a label side by side with 12dp gaps,
     * all centred vertically.
     */
    internal val loadingRow: @Composable () -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            MiniCatLoader(modifier = Modifier.size(54.dp))
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Gold)
            Text("Загрузка", color = TextSoft, fontSize = 13.sp)
        }
    }

}
