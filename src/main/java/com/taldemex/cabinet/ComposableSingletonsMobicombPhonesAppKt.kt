/*
 * Holds fixed composable lambdas, each created once when the object is first used, which other
 * screens pass into label, button-content and section-body slots. Label lambdas take no receiver
 * and render one Text with default styling. Button-content lambdas have a RowScope receiver, so
 * they only fit Row-scoped slots, and they set their own weight, size and line limits. The
 * insurance lambdas have a ColumnScope receiver and emit plan rows and help paragraphs in a fixed
 * order. None reads arguments or mutable state except the icon, which calls getStoreText each time
 * it runs.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Compose creates these lambda wrappers once and reuses them across recompositions.
internal object ComposableSingletonsMobicombPhonesAppKt {

    /**
     * Draws the menu icon at a fixed 19 dp square. The color comes from getStoreText() each time
     * the lambda composes, not once when the field is created, so it follows whatever that call
     * returns.
     */
    @JvmField
    val hamburgerIconLambda: @Composable () -> Unit = { HamburgerIcon(modifier = Modifier.size(19.dp), color = getStoreText()) }

    /**
     * nameLabel2 and nameLabel3 render the same text as separate instances, so a change to one use
     * site's label does not touch the others.
     */
    @JvmField
    val nameLabel: @Composable () -> Unit = { Text(text = "Имя") }

    /**
     * Same text as phoneLabel2, phoneLabel3 and phoneLabel4; the four fields are independent and
     * must be edited one by one.
     */
    @JvmField
    val phoneLabel: @Composable () -> Unit = { Text(text = "Телефон") }

    @JvmField
    val commentLabel: @Composable () -> Unit = { Text(text = "Комментарий") }

    /**
     * The RowScope receiver means this can only be placed in a Row-scoped slot such as a button's
     * content. The Black weight sets it apart from the plain field labels.
     */
    @JvmField
    val consultationButtonText: @Composable RowScope.() -> Unit = { Text(text = "Консультация", fontWeight = FontWeight.Black, ) }

    @JvmField
    val callButtonText: @Composable RowScope.() -> Unit = { Text(text = "Звонок", fontWeight = FontWeight.Black, ) }

    /**
     * Starts a run of labels declared together: full name, phone, city, date, email and comment.
     */
    @JvmField
    val fullNameLabel: @Composable () -> Unit = { Text(text = "ФИО") }

    @JvmField
    val phoneLabel2: @Composable () -> Unit = { Text(text = "Телефон") }

    @JvmField
    val cityLabel: @Composable () -> Unit = { Text(text = "Город") }

    @JvmField
    val dateLabel: @Composable () -> Unit = { Text(text = "Дата") }

    @JvmField
    val emailLabel: @Composable () -> Unit = { Text(text = "Email") }

    @JvmField
    val commentLabel2: @Composable () -> Unit = { Text(text = "Комментарий") }

    @JvmField
    val nameLabel2: @Composable () -> Unit = { Text(text = "Имя") }

    @JvmField
    val phoneLabel3: @Composable () -> Unit = { Text(text = "Телефон") }

    @JvmField
    val commentLabel3: @Composable () -> Unit = { Text(text = "Комментарий") }

    /**
     * Button text in the heaviest weight, the same style as the other full-size button captions.
     */
    @JvmField
    val sendRequestButtonText: @Composable RowScope.() -> Unit = { Text(text = "Отправить заявку", fontWeight = FontWeight.Black, ) }

    @JvmField
    val logoutButtonText: @Composable RowScope.() -> Unit = { Text(text = "Выйти", fontWeight = FontWeight.Black, ) }

    /**
     * The fixed 12 sp size with maxLines 1 and ellipsis makes a narrow row cut the caption short
     * instead of wrapping and growing taller. deleteAccountText, mobicombTitle, adminText and
     * openPricesText use the same style.
     */
    @JvmField
    val privacyText: @Composable RowScope.() -> Unit = { Text(text = "Конфиденциальность", fontSize = 12.sp, fontWeight = FontWeight.Black, overflow = TextOverflow.Ellipsis, maxLines = 1, ) }

    @JvmField
    val deleteAccountText: @Composable RowScope.() -> Unit = { Text(text = "Удаление аккаунта", fontSize = 12.sp, fontWeight = FontWeight.Black, overflow = TextOverflow.Ellipsis, maxLines = 1, ) }

    /**
     * 11 sp Bold with no line limit, so unlike the 12 sp captions this text may wrap.
     * deleteDataText, refreshButtonText, deletionPageText and emailRequestText share this style.
     */
    @JvmField
    val openPolicyText: @Composable RowScope.() -> Unit = { Text(text = "Открыть политику", fontSize = 11.sp, fontWeight = FontWeight.Bold, ) }

    @JvmField
    val deleteDataText: @Composable RowScope.() -> Unit = { Text(text = "Удаление данных", fontSize = 11.sp, fontWeight = FontWeight.Bold, ) }

    @JvmField
    val accountPasswordLabel: @Composable () -> Unit = { Text(text = "Пароль аккаунта") }

    /**
     * The prompt only names the confirmation word; any check of what the user types happens
     * outside this object.
     */
    @JvmField
    val enterDeleteLabel: @Composable () -> Unit = { Text(text = "Введите УДАЛИТЬ") }

    /**
     * refreshButtonText2 shows the same word at default size in Black weight, so the two are not
     * interchangeable.
     */
    @JvmField
    val refreshButtonText: @Composable RowScope.() -> Unit = { Text(text = "Обновить", fontSize = 11.sp, fontWeight = FontWeight.Bold, ) }

    @JvmField
    val deletionPageText: @Composable RowScope.() -> Unit = { Text(text = "Страница удаления", fontSize = 11.sp, fontWeight = FontWeight.Bold, ) }

    @JvmField
    val emailRequestText: @Composable RowScope.() -> Unit = { Text(text = "Email запрос", fontSize = 11.sp, fontWeight = FontWeight.Bold, ) }

    /**
     * Label for a field that accepts either a phone number or a login.
     */
    @JvmField
    val phoneOrLoginLabel: @Composable () -> Unit = { Text(text = "Телефон или логин MOBICOMB") }

    @JvmField
    val passwordLabel: @Composable () -> Unit = { Text(text = "Пароль") }

    @JvmField
    val registerButtonText: @Composable RowScope.() -> Unit = { Text(text = "Регистрация", fontWeight = FontWeight.Black, ) }

    @JvmField
    val phoneLabel4: @Composable () -> Unit = { Text(text = "Телефон") }

    @JvmField
    val emailLabel2: @Composable () -> Unit = { Text(text = "Email") }

    @JvmField
    val nameLabel3: @Composable () -> Unit = { Text(text = "Имя") }

    @JvmField
    val surnameLabel: @Composable () -> Unit = { Text(text = "Фамилия") }

    @JvmField
    val passwordLabel2: @Composable () -> Unit = { Text(text = "Пароль") }

    /**
     * A short label with no link here to any particular field.
     */
    @JvmField
    val repeatLabel: @Composable () -> Unit = { Text(text = "Повтор") }

    @JvmField
    val answerLabel: @Composable () -> Unit = { Text(text = "Ответ") }

    /**
     * Full-size counterpart of refreshButtonText, for slots that use the heavier button style.
     */
    @JvmField
    val refreshButtonText2: @Composable RowScope.() -> Unit = { Text(text = "Обновить", fontWeight = FontWeight.Black, ) }

    @JvmField
    val backToLoginText: @Composable RowScope.() -> Unit = { Text(text = "К входу", fontWeight = FontWeight.Black, ) }

    @JvmField
    val mobicombTitle: @Composable RowScope.() -> Unit = { Text(text = "MOBICOMB", fontSize = 12.sp, fontWeight = FontWeight.Black, overflow = TextOverflow.Ellipsis, maxLines = 1, ) }

    @JvmField
    val adminText: @Composable RowScope.() -> Unit = { Text(text = "Администратор", fontSize = 12.sp, fontWeight = FontWeight.Black, overflow = TextOverflow.Ellipsis, maxLines = 1, ) }

    @JvmField
    val searchModelLabel: @Composable () -> Unit = { Text(text = "Поиск модели") }

    @JvmField
    val openPricesText: @Composable RowScope.() -> Unit = { Text(text = "Открыть цены", fontSize = 12.sp, fontWeight = FontWeight.Black, overflow = TextOverflow.Ellipsis, maxLines = 1, ) }

    @JvmField
    val searchInListLabel: @Composable () -> Unit = { Text(text = "Поиск в списке") }

    /**
     * Emits three plan rows, each followed by its help paragraph, in rising price order: ₩2,100,
     * ₩3,600, then ₩5,700 a month. The worked example in the text (₩1,000,000 damage, 20% client
     * share = ₩200,000, payout ₩800,000) is a literal string; nothing here computes it.
     */
    @JvmField
    val insuranceSection1: @Composable ColumnScope.() -> Unit = { InsurancePlanRow(name = "폰 분실/파손 보험 50", price = "₩2,100/мес. · Android до ₩500,000"); InsuranceHelpText(text = "Подходит для недорогих Android. Покрывает потерю и повреждение в пределах лимита пакета; при потере U+ выдаёт замену, деньги наличными не выплачиваются."); InsurancePlanRow(name = "폰 분실/파손 보험 100", price = "₩3,600/мес. · Android ₩500,000-₩1,000,000"); InsuranceHelpText(text = "По примеру U+ при ущербе ₩1,000,000 клиент платит 20%: ₩200,000, компенсация ₩800,000."); InsurancePlanRow(name = "폰 분실/파손 보험 200", price = "₩5,700/мес. · Android ₩1,000,000-₩2,000,000"); InsuranceHelpText(text = "Для более дорогих Galaxy. Случаи: потеря, кража, повреждение. Итоговая выплата считается по фактическому ущербу, лимиту пакета и клиентской доплате.") }

    /**
     * Two damage-only plans, ₩1,900 and ₩3,200 a month, with repair limits of ₩400,000 and
     * ₩800,000; each row again comes before its explanation.
     */
    @JvmField
    val insuranceSection2: @Composable ColumnScope.() -> Unit = { InsurancePlanRow(name = "폰 파손 보험 40", price = "₩1,900/мес. · лимит повреждения ₩400,000"); InsuranceHelpText(text = "Только ремонт после повреждения: экран, корпус, камера, плата и другие повреждённые детали. Потерю телефона этот пакет не закрывает."); InsurancePlanRow(name = "폰 파손 보험 80", price = "₩3,200/мес. · лимит повреждения ₩800,000"); InsuranceHelpText(text = "Подходит для дорогих Android, когда нужна защита ремонта без покрытия потери. Возврат оформляется после ремонта и проверки документов.") }

    /**
     * The loss-and-damage plan at ₩11,000 a month comes first, then the damage-only plan at
     * ₩6,000.
     */
    @JvmField
    val insuranceSection3: @Composable ColumnScope.() -> Unit = { InsurancePlanRow(name = "폴드 분실/파손", price = "₩11,000/мес. · Fold/складные модели"); InsuranceHelpText(text = "Для складных Galaxy с дорогим экраном и корпусом. Покрывает потерю и повреждение в пределах договора; клиентская доплата удерживается при компенсации."); InsurancePlanRow(name = "폴드 파손보험", price = "₩6,000/мес. · только повреждение"); InsuranceHelpText(text = "Для Fold/Flip, когда нужна защита ремонта, но не нужна компенсация при потере. Потеря, кража и замена телефона этим пакетом не покрываются.") }

    /**
     * Three plans at ₩3,900, ₩5,300 and ₩7,300 a month. The example uses a 30% client share: 30%
     * of ₩1,000,000 is ₩300,000, leaving a ₩700,000 payout.
     */
    @JvmField
    val insuranceSection4: @Composable ColumnScope.() -> Unit = { InsurancePlanRow(name = "I폰 분실/파손 보험 100", price = "₩3,900/мес. · iPhone ₩850,000-₩1,000,000"); InsuranceHelpText(text = "Покрывает потерю и повреждение. По примеру U+ для iPhone 보험 100 при ущербе ₩1,000,000 клиент платит 30%: ₩300,000, компенсация ₩700,000."); InsurancePlanRow(name = "I폰 분실/파손 보험 150", price = "₩5,300/мес. · iPhone ₩1,000,000-₩1,500,000"); InsuranceHelpText(text = "Для iPhone среднего/высокого класса. При потере U+ компенсирует заменой на такую же модель, не наличными."); InsurancePlanRow(name = "I폰 분실/파손 보험 200", price = "₩7,300/мес. · iPhone ₩1,500,000-₩2,000,000"); InsuranceHelpText(text = "Для самых дорогих iPhone. Покрытие ограничено условиями договора, а клиентская доплата считается от суммы ущерба.") }

    /**
     * Holds a single row and one paragraph, unlike the multi-plan sections above.
     */
    @JvmField
    val insuranceSection5: @Composable ColumnScope.() -> Unit = { InsurancePlanRow(name = "I폰 파손 보험 40", price = "₩2,100/мес. · лимит повреждения ₩400,000"); InsuranceHelpText(text = "Только ремонт iPhone после повреждения. Потеря или кража телефона этим пакетом не покрываются.") }

    /**
     * Only help paragraphs, no plan rows. Each step number is part of its string, so inserting or
     * reordering a call means renumbering the texts by hand.
     */
    @JvmField
    val insuranceSection6: @Composable ColumnScope.() -> Unit = { InsuranceHelpText(text = "1. Проверьте, что страховка активна на этот номер и этот IMEI/модель до ремонта или заявки на потерю."); InsuranceHelpText(text = "2. При повреждении сделайте ремонт в официальном сервисе Samsung или Apple и заберите документы с суммой ремонта."); InsuranceHelpText(text = "3. Для Samsung нужны 수리내역서 или 견적서, 영수증/카드전표, модель/IMEI и данные владельца договора."); InsuranceHelpText(text = "4. Для Apple нужны repair invoice/영수증, repair statement, серийный номер или IMEI и данные владельца договора."); InsuranceHelpText(text = "5. Подайте заявку в приложении U+ 휴대폰 분실/파손 보험, на сайте 보상 или через центр 1544-1110. Бизнес-клиенты подают через центр 1544-1110."); InsuranceHelpText(text = "6. При потере выберите компенсационный телефон и оплатите клиентскую доплату; U+ отправляет замену доставкой.") }

    /**
     * The 80/20 and 70/30 splits stated here repeat the figures in insuranceSection1 and
     * insuranceSection4; editing one without the others would make the screen contradict itself.
     */
    @JvmField
    val insuranceSection7: @Composable ColumnScope.() -> Unit = { InsuranceHelpText(text = "Компенсация не всегда 100%. Для Android пример U+ показывает 80% компенсации и 20% доплаты клиента; для iPhone - 70% компенсации и 30% доплаты."); InsuranceHelpText(text = "Пакет только для повреждения не покрывает потерю. Пакет 분실/파손 покрывает оба случая, но в пределах лимита и условий договора."); InsuranceHelpText(text = "Если точный пакет неизвестен, проверьте его в U+ 앱/마이페이지 или по телефону 보상센터 1544-1110 до ремонта.") }

    /**
     * Plain search label, separate from searchModelLabel and searchInListLabel.
     */
    @JvmField
    val searchLabel: @Composable () -> Unit = { Text(text = "Поиск") }
}
