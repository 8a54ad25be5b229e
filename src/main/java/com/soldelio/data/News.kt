/*
 * Represents a news item: a Notification subclass read from JSON by Jackson and made parcelable by
 * Parceler, gated by a script in condition. isValidNew fills the condition's placeholders with
 * app, locale, user, location and clock values, then runs it on a JavaScript engine. User and
 * location values pass through escapeForScriptString first. The item counts as valid only when the
 * script returns Boolean true.
 */
package com.soldelio.data

import android.content.Context
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.auth.FirebaseAuth
import com.soldelio.lib.LzPreferences
import java.util.Calendar
import java.util.Locale
import javax.script.ScriptEngineManager
import org.parceler.Parcel
import org.parceler.ParcelConstructor
import timber.log.Timber

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.ANY, setterVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
@Parcel
class News @ParcelConstructor constructor(
    id: String,
    title: String,
    body: String,
    val country: String,
    val condition: String,
    @JsonProperty("lastUpdate") val lastUpdate: Long,
    @JsonProperty("image") imageURL: String? = null,
    @JsonProperty("parentInstitution") parentInstitution: String? = null,
    @JsonProperty("region") region: String? = null,
    @JsonProperty("city") city: String? = null,
    url: String? = null,
    val properties: List<LzProperty> = emptyList(),
    val tags: List<String> = emptyList(),
    header: Multilanguage? = null,
    content: Multilanguage? = null
) : Notification(id, title, body, null, lastUpdate, parentInstitution, imageURL, url, header, content, region, city) {

    @JsonIgnore //This is used because I don't want to save the isSeen in jackson
    override var isSeen: Boolean = false

    override fun markAsSeen() {
        isSeen = true
    }

    fun isValidNew(context: Context): Boolean {
        //TODO: Consider caching the manager or the runimeContext engine
        val engineManager = ScriptEngineManager()
        // Without an engine registered as "js", every news item is treated as invalid.
        val engine = engineManager.getEngineByName("js")

        if (engine == null) {
            Timber.d("missing engine")
            return false
        }
        val manager = context.packageManager
        val currentDate: Long = Calendar.getInstance().timeInMillis
        var appVersion: String
        try {
            val info = manager.getPackageInfo(
                context.packageName, 0
            )
            appVersion = info.versionName
        } catch (e: Exception) {
            Timber.d("\n App version: Not found")
            // A failed package lookup falls back to version "0" so the condition can still be
            // evaluated.
            appVersion = "0"
        }
        // A missing signed-in user or stored location becomes an empty string, so placeholders are
        // always replaced.
        val myUid = FirebaseAuth.getInstance().currentUser?.uid ?: ""
        val prefs = LzPreferences(context)
        val currentRegion = prefs.currentRegion ?: ""
        val currentCity = prefs.currentCity ?: ""
        val currentMunicipality = prefs.currentMunicipality ?: ""
        // Replacements are plain text substitutions; version, language and date go in unescaped,
        // so the condition decides whether they sit inside quotes.
        var parsedCondition =
            condition.replace(
                "\$androidVersion",
                appVersion
            ) //TODO: also iOS and other platforms
        parsedCondition = parsedCondition.replace(
            "\$lang",
            Locale.getDefault().language
        ) //TODO: also iOS and other platforms
        parsedCondition = parsedCondition.replace(
            "\$iosVersion",
            "0"
        ) //TODO: also iOS and other platforms
        // These values are escaped because they are meant to sit inside script string literals,
        // for example '$city' == 'Rome' becomes 'Rome' == 'Rome'.
        parsedCondition = parsedCondition.replace("\$uid", escapeForScriptString(myUid))
        parsedCondition = parsedCondition.replace("\$region", escapeForScriptString(currentRegion))
        parsedCondition = parsedCondition.replace("\$city", escapeForScriptString(currentCity))
        parsedCondition = parsedCondition.replace("\$municipality", escapeForScriptString(currentMunicipality))
        // The date is inserted as epoch milliseconds, so conditions compare it numerically.
        parsedCondition = parsedCondition.replace(
            "\$date",
            currentDate.toString()
        )

        return try {
            // The safe cast makes any non-Boolean result, such as a number or string, count as
            // false.
            engine.eval(
                parsedCondition
            ) as? Boolean ?: false
        } catch (e: Exception) {
            // Syntax or runtime errors in the condition also make the item invalid rather than
            // propagating.
            Timber.e(e, "Engine error cached")
            false
        }
    }

    /**
     * Backslash-escapes quotes, backticks, backslashes and line terminators so a value cannot end
     * its literal early; O'Neil becomes O\'Neil.
     */
    private fun escapeForScriptString(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '"' -> sb.append("\\\"")
                '\'' -> sb.append("\\'")
                '`' -> sb.append("\\`")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

}
