package com.soldelio.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * A cell of the social section grid: its title and icon resources.
 */
data class SocialCategory(
    @StringRes val nameResource: Int,
    @DrawableRes val drawableRes: Int
)
