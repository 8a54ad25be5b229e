/*
 * Parses a stored language string into a Locale and applies it to the process default, to the
 * context's resources and to a new configuration context. setLocale writes the normalised form
 * that onAttach and LzPreferences.getLocaleString later read.
 */
package com.soldelio.lib

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Applies the language chosen in the settings (PREF_LANGUAGE, "language" or "language_COUNTRY")
 * to a context's resources.
 */
class LocaleHelper {

    /**
     * Returns a context whose resources use the saved language; with none saved the context is
     * returned as it is.
     */
    fun onAttach(context: Context?): Context? {
        if (context == null) return null
        val saved = LzPreferences(context).userPreferences.getString(LzPreferences.PREF_LANGUAGE, null)
            ?: return context
        return updateResources(context, toLocale(saved))
    }

    /**
     * Saves the language and applies it to the context. Accepts "es", "es_CL", "es-CL" and the
     * split-install form "es_rCL".
     */
    fun setLocale(context: Context, language: String): Context {
        val locale = toLocale(language)
        // Saved in the language_COUNTRY form whatever the input separator: es-CL and es_rCL are
        // both stored as es_CL.
        val value = if (locale.country.isEmpty()) locale.language else locale.language + "_" + locale.country
        LzPreferences(context).userPreferences.edit().putString(LzPreferences.PREF_LANGUAGE, value).apply()
        return updateResources(context, locale)
    }

    private fun toLocale(value: String): Locale {
        val parts = value.split('_', '-')
        val language = parts[0]
        var country = parts.getOrNull(1) ?: return Locale(language)
        // Only a three-letter part starting with r is taken as the split-install form: rCL becomes
        // CL, while a two-letter country is kept as given.
        if (country.length == 3 && country.startsWith("r", ignoreCase = true)) country = country.substring(1)
        // Uppercased with a fixed locale, so the result does not depend on the case rules of the
        // current default locale.
        return Locale(language, country.uppercase(Locale.US))
    }

    @Suppress("DEPRECATION")
    private fun updateResources(context: Context, locale: Locale): Context {
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        return context.createConfigurationContext(configuration)
    }
}
