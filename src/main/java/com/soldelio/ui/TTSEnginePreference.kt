/*
 * A list preference that offers the installed text-to-speech engines and shows the chosen one as
 * its summary. Nothing is loaded until init() is called. init() fetches the engines through
 * TTSLister and picks one from the saved package name. If no name is saved, it takes the system
 * default engine, or else the first engine, and saves that choice. It then fills the summary and
 * the entries. The engine list in mEngines is shared by all lookup helpers, which return null
 * before init() has run. When bound, the title and summary are recoloured, and accessibility
 * services are told the item is a button.
 */
package com.soldelio.ui

import android.content.Context
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.util.AttributeSet
import android.widget.Button
import android.widget.TextView
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.preference.ListPreference
import androidx.preference.PreferenceViewHolder
import com.soldelio.R
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.StyleUtils
import com.soldelio.lib.tts.TTSLister
import java.util.TreeMap

class TTSEnginePreference : ListPreference {

    private var mEngines: List<TextToSpeech.EngineInfo>? = null
    private var selectedEngine: TextToSpeech.EngineInfo? = null

    /**
     * Returns the engine whose package name matches, or else the first engine in the list, so a
     * saved package that no longer matches still gives a selection. Returns null only when the
     * list is null or empty. Example: with engines [A, B], a saved "B" gives B and a saved "C"
     * gives A.
     */
    private fun findPreferredEngine(ttsPackageName: String):TextToSpeech.EngineInfo? {
        var engine : TextToSpeech.EngineInfo? = null
        mEngines?.forEach {
            if(engine == null) engine = it // Use the first engine as a fallback
            if(it.name == ttsPackageName) engine = it
        }

        return engine
    }

    /**
     * Finds the engine that is set as the system's default TTS engine.
     */
    private fun findSystemDefaultEngine():TextToSpeech.EngineInfo? {
        // TTS_DEFAULT_SYNTH holds the default engine's package name. If it is null or matches no
        // installed engine, null is returned and the caller falls back to the first engine.
        val ttsPackageName = Settings.Secure.getString(context.contentResolver, Settings.Secure.TTS_DEFAULT_SYNTH)
        mEngines?.forEach { if(it.name == ttsPackageName) return it }

        return null
    }

    private fun setList(){

        val ttsPrefsEntries : MutableMap<String, String> = TreeMap<String, String>() // Doing a treeMap puts things in natural order
        // The map is keyed by label, so entries come out sorted by label. Two engines with the
        // same label collapse into one entry, and the one visited later supplies the package name.
        mEngines?.forEach { ttsPrefsEntries[it.label] = it.name }

        // Keys and values come from the same sorted map, so entries[i] and entryValues[i] stay
        // paired.
        entries = ttsPrefsEntries.keys.toTypedArray()
        entryValues = ttsPrefsEntries.values.toTypedArray()
    }

    private fun setSummaryForSelectedEngine() {
        val engine = selectedEngine
        if(engine != null){
            summary = engine.label
            // Setting value as well as summary keeps the list's checked entry in step with the
            // selected engine's package name.
            value = engine.name
        }
        else summary = context.getString(R.string.prefs_engine_none_summary)

    }

    /**
     * Maps a package name back to its engine label. Returns null for unknown packages or before
     * init() has loaded the engines.
     */
    fun getNameForTTSEnginePackage(packageName: String) : String? {
        mEngines?.forEach {
            if(it.name == packageName) return it.label
        }

        return null
    }

    /**
     * Loads the installed engines, selects one and fills the list and summary.
     */
    fun init() {
        val tts = TTSLister(context)
        mEngines = tts.getEngines()

        mEngines?.let {
            if (it.isNotEmpty()) {
                val prefs = LzPreferences(context)
                val ttsEnginePackageName = prefs.ttsEnginePackageName
                if (ttsEnginePackageName != null) {
                    // A saved package always yields an engine here, because the list is non-empty
                    // and findPreferredEngine falls back to the first entry.
                    selectedEngine = findPreferredEngine(ttsEnginePackageName)
                } else { // No engine saved yet, so choose one and save it
                    selectedEngine = findSystemDefaultEngine() ?: it[0]

                    // selectedEngine cannot be null here, because the list is non-empty and it[0]
                    // is the fallback.
                    prefs.ttsEnginePackageName = selectedEngine!!.name
                    prefs.ttsEngineName = selectedEngine!!.label
                }
            }
            // If there are no engines at all, nothing is selected
        }

        // Both calls read state set above. When there are no engines, the summary shows the "none"
        // string and the entries become empty arrays.
        setSummaryForSelectedEngine()
        setList()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val title = holder.findViewById(android.R.id.title) as TextView?
        val summary = holder.findViewById(android.R.id.summary) as TextView?

        if (title != null) {
            // The same high-contrast colour is applied to both title and summary on every bind.
            title.setTextColor(StyleUtils(context).highContrastPositiveColor())
        }
        if (summary != null) {
            summary.setTextColor(StyleUtils(context).highContrastPositiveColor())
        }
    }

    // Announce this preference as a button
    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfoCompat?) {
        super.onInitializeAccessibilityNodeInfo(info)
        info!!.setClassName(Button::class.java.name)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)
}
