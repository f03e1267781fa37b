/*
 * Holds one onboarding category, its selection state and the creators listed under it, observable
 * for data binding.
 */
package com.lantelix.tv.models

import androidx.databinding.BaseObservable

data class OnBoardingCategory
    (
    var id: Int = 0,
    var name: String = "",
    var iconCode: String = "",
    var isSelected: Boolean = false,
    var defaultCategorySelectionState: Boolean = false,
    var listOfCreators: ArrayList<OnBoardingTopCreators> = arrayListOf(),
    var showCreators: Boolean = false
) : BaseObservable()
