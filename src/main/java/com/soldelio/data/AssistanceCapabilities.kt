/*
 * String constants for assistance capability names, each paired with a Dev-suffixed counterpart.
 */
package com.soldelio.data

class AssistanceCapabilities
{
    companion object
    {
        const val AUDIO = "audio"
        const val AUDIODEV = "audioDev"
        const val SIGNS = "signs"
        const val SIGNSDEV = "signsDev"
    }
}
