package com.soldelio.lib.exploration

import ge.q_2

/**
 * Receives each loaded-places stream.
 */
interface LoadedPlacesStreamListener {
    fun onLoadedPlacesStream(it: q_2)
}
