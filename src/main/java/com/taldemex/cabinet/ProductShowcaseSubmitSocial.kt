/*
 * Submits a rating with the current recommendation flag and replaces the shared stats with the
 * returned ones.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.MutableState

internal suspend fun productShowcaseSubmitSocial(
    device: PhoneDevice,
    socialKey: String,
    rating: Int,
    social: MutableState<PhoneSocialStats>,
) {
    val stats = RuMobilePublicApi.submitPhoneSocial(
        device.id,
        socialKey,
        rating,
        social.value.myRecommended
    )
    // If the call throws, this line is skipped and the old stats stay.
    social.value = stats
}
