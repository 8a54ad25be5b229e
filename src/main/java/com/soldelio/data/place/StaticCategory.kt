/*
 * Adds string and drawable resource ids to ExplorationItem; the event string resource may be null.
 */
package com.soldelio.data.place

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

interface StaticCategory : ExplorationItem {
    @get:StringRes
    val nameResId: Int

    @get:DrawableRes
    val imageResource: Int

    @get:StringRes
    val firebaseEventResId: Int?
}
