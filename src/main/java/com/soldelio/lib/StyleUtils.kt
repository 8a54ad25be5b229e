/*
 * Decides dark mode once, at construction, from the stored preference, and maps it to a light or
 * dark choice of themes, colors, drawables and map style paths. "dark" selects dark mode,
 * "default" follows the night mode of the context's configuration, and "light" or any other value
 * selects light. Nothing in this class updates the flag later, so a change of preference or system
 * mode needs a new instance.
 */
package com.soldelio.lib

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.soldelio.R

class StyleUtils(val context: Context) {
    //Dark mode
    private val darkModePref: String = LzPreferences(context).getDarkModePreference()

    /**
     * Evaluated during construction after darkModePref, which must already be set for the when to
     * read it.
     */
    private var isDarkModeEnabled: Boolean = when (darkModePref) {
        "light" -> false
        "dark" -> true
        "default" -> darkModeDefault()
        else -> false
    }

    private fun darkModeDefault(): Boolean {
        var systemDarkMode = false
        // Masks uiMode down to its night bits. UNDEFINED and any unlisted value leave the result
        // false.
        when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                systemDarkMode = true
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                systemDarkMode = false
            }
            Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                systemDarkMode = false
            }
    }
        return systemDarkMode
    }

    /**
     * The hex literals are Long because 0xffffffff exceeds Int.MAX_VALUE. toInt() keeps the ARGB
     * bits, so opaque white becomes -1.
     */
    fun highContrastPositiveColor(): Int = if(isDarkModeEnabled) 0xffffffff.toInt() else 0xff000000.toInt()

    /**
     * Always the opposite of highContrastPositiveColor: black in dark mode, white in light mode.
     */
    fun highContrastNegativeColor(): Int = when (isDarkModeEnabled) {
            true -> 0xff000000.toInt()
            else -> 0xffffffff.toInt()
        }

    /**
     * Runs the runnable synchronously on the calling thread, and only in dark mode.
     */
    fun executeIfDarkModeEnabled(runnable: Runnable) = if(isDarkModeEnabled) runnable.run() else Unit

    /**
     * Only dark mode applies a dialog style; light mode uses the context's default dialog theme.
     */
    fun getAlertBuilder(): AlertDialog.Builder {
        if(isDarkModeEnabled) {
            return AlertDialog.Builder(context, R.style.MyDialogTheme)
        } else {
            return AlertDialog.Builder(context)
        }
    }

    fun getAppTheme(): Int {
        var appTheme = R.style.AppTheme
        if(isDarkModeEnabled) {
            appTheme = R.style.DarkMode
        }
        return appTheme
    }

    /**
     * Light mode parses a fixed light gray from its hex string.
     */
    fun highContrastGrayOrYellow(): Int {
        if(isDarkModeEnabled) {
            return Color.YELLOW
        } else {
            return Color.parseColor("#BEBEBE")
        }
    }

    fun getCardViewBackgroundHighContrast(): Int {
        if(isDarkModeEnabled) {
            return R.drawable.card_border_black
        } else {
            return R.drawable.card_border_white
        }

    }

    fun highContrastInnerNavigationText(): Int {
        if(isDarkModeEnabled) {
            return ContextCompat.getColor(context, R.color.white)
        } else {
            return ContextCompat.getColor(context, R.color.lz_red)
        }

    }
    
    fun getLoginTheme(): Int {
        if(isDarkModeEnabled) {
            return R.style.DarkFirebaseUi
        } else {
            return R.style.LightFirebaseUi
        }
    }

    /**
     * Light mode returns 0, which is not a resource id, so callers get no drawable.
     */
    fun highContrastInnerNavigationBackground(): Int {
        if(isDarkModeEnabled) {
            return R.drawable.rounder_corner_reverse
        } else {
            return 0
        }
    }

    /**
     * Returns the same color resource id in both modes.
     */
    fun getLocationIconColor(): Int {
        return R.color.ms_material_blue_500
    }

    /**
     * Returns a relative storage path, not a loaded style; only the file name differs between
     * modes.
     */
    fun mapStyleStorageRef(): String {
        var mapStyleRef = "maps-styles/maptiler_style_light.json"
        if(isDarkModeEnabled) {
            mapStyleRef = "maps-styles/maptiler_style_dark.json"
        }
        return mapStyleRef
    }

    fun highContrastRedOrGray(): Int {
        if(isDarkModeEnabled) {
            return ContextCompat.getColor(context, R.color.lz_red)
        } else {
            return ContextCompat.getColor(context, R.color.background_blue)
        }
    }

    fun highContrastSettingsTitle(): Int {
        if(isDarkModeEnabled) {
            return Color.YELLOW
        } else {
            return ContextCompat.getColor(context, R.color.material_green)
        }
    }

    /**
     * compoundDrawables has four slots, and empty slots are null, so only present drawables are
     * tinted. Each is tinted with SRC_ATOP using the positive color, which is white in dark mode.
     */
    fun styleListOfCompoundDrawables(drawables: List<TextView>) {
        for(text in drawables) {
            val compoundDrawables = text.compoundDrawables
            compoundDrawables.filterNotNull().forEach { it.setColorFilter(highContrastPositiveColor(), PorterDuff.Mode.SRC_ATOP) }
        }
    }

    /**
     * Returns a Drawable rather than a resource id and can be null, unlike the other divider
     * method.
     */
    fun negativeContrastLineDivider(): Drawable? {
        if(isDarkModeEnabled) {
            return ContextCompat.getDrawable(context, R.drawable.line_divider_white)
        } else {
            return ContextCompat.getDrawable(context, R.drawable.line_divider_gray)
        }
    }

    fun highContrastLineDividerResource(): Int {
        if(isDarkModeEnabled) {
            return R.drawable.rounded_corners_bottom_dark_12_radius
        } else {
            return R.drawable.rounded_corners_bottom_red_12_radius
        }
    }

    fun blackOrGray(): Int {
        return if(isDarkModeEnabled) Color.BLACK else ContextCompat.getColor(context, R.color.gray_d8)
    }
}
