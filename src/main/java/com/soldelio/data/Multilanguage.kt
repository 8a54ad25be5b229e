/*
 * Maps language keys to text, with "default" as the fallback key; defaultBuild fills only that key
 * and fromHashMap copies a plain map entry by entry.
 */
package com.soldelio.data

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.soldelio.lib.SoldelioUtils
import java.io.Serializable

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
class Multilanguage : HashMap<String, String>(), Serializable {
    companion object {
        fun defaultBuild(string: String): Multilanguage {
            val ml = Multilanguage()
            ml["default"] = string
            return ml
        }

        fun fromHashMap(hashMap: HashMap<String, String>): Multilanguage {
            val ml = Multilanguage()
            for ((key, value) in hashMap) {
                ml[key] = value
            }
            return ml
        }
    }

    override fun toString(): String {
        // With {default: Hi, es: Hola}, key es gives Hola, any other key gives Hi, and a map
        // lacking both gives an empty string.
        return get(SoldelioUtils.deviceOrDefaultLanguage) ?: get("default") ?: ""
    }
}
