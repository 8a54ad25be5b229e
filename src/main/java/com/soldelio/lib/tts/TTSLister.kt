/*
 * Finds installed text-to-speech engines by asking the package manager for services that handle
 * the TTS service action. Each match becomes a TextToSpeech.EngineInfo holding the service's
 * package name, label and icon resource.
 */
package com.soldelio.lib.tts

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.speech.tts.TextToSpeech.EngineInfo
import android.text.TextUtils

class TTSLister(
    private val context: Context
) {

    fun getEngines(): List<EngineInfo> {
        val pm = context.packageManager
        val intent = Intent("android.intent.action.TTS_SERVICE")
        // Each matching service that has serviceInfo becomes one entry; matches without it are
        // dropped, so the list may be empty.
        val resolveInfos = pm.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY)
        val size = resolveInfos.size
        val tts: MutableList<EngineInfo> = ArrayList(size)
        for (resolve in resolveInfos) {
            val engine = getEngineInfo(resolve, pm)
            if (engine != null) {
                tts.add(engine)
            }
        }
        return tts
    }

    fun getEngineInfo(packageName: String): EngineInfo? {
        var systemTtsEngineInfo: EngineInfo? = null
        val pm = context.packageManager
        val intent = Intent("android.intent.action.TTS_SERVICE")
        intent.setPackage(packageName)
        val resolveInfos = pm.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY)
        // Only a single match for the package yields an engine; zero or several matches return
        // null.
        if (resolveInfos.size == 1) {
            systemTtsEngineInfo = getEngineInfo(resolveInfos[0], pm)
        }

        return systemTtsEngineInfo
    }

    /**
     * Gets information about an engine given its resolve info.
     */
    private fun getEngineInfo(resolve: ResolveInfo, pm: PackageManager): EngineInfo? {
        val service = resolve.serviceInfo
        if (service != null) {
            val engine = EngineInfo()
            engine.name = service.packageName
            val label = service.loadLabel(pm)
            // An empty label falls back to the package name.
            engine.label = if (TextUtils.isEmpty(label)) engine.name else label.toString()
            engine.icon = service.iconResource
            return engine
        }
        return null
    }

}
