/*
 * Toggles one category, keyed by its title, in a shared set of expanded category titles held in
 * Compose state.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.MutableState

internal class Spi4kaChannelPickerCategoryToggle(
    private val expanded: Boolean,
    private val category: Spi4kaRemoteCategory,
    private val expandedCategories: MutableState<Set<String>>
) : () -> Unit {
    // Collapses the category when it is expanded, otherwise expands it.
    override fun invoke() {
        // Chooses the branch from the expanded flag captured at construction, not from the set's
        // current contents. Removing an absent title or adding a present one leaves the set
        // unchanged.
        expandedCategories.value = if (expanded) {
            expandedCategories.value - category.title
        } else {
            expandedCategories.value + category.title
        }
    }

}
