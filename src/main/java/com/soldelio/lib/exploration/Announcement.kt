package com.soldelio.lib.exploration

import android.content.Context
import java.io.Serializable

/**
 * This class has a drawable id and a title.
 * Subclasses define getTitle.
 */
abstract class Announcement(val drawable: Int) : Serializable {
    /**
     * Takes a Context so subclasses can resolve localized strings while the drawable id stays
     * fixed.
     */
    abstract fun getTitle(context: Context): String
}
