/*
 * Holds one multimedia list row: its container view, an audio player and a YouTube view found by
 * id, and the high-contrast colors used to highlight the row background.
 */
package com.soldelio.data.adapter

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.lib.StyleUtils
import com.soldelio.ui.infocomponent.AudioPlayerComponent
import com.soldelio.ui.infocomponent.YouTubeCompositeView

open class MultimediaViewHolder(var container: View) : RecyclerView.ViewHolder(
    container) {

    protected val context: Context
        get() = container.context

    var defaultColor: Int = R.color.transparent
    private val highlightColor: Int
    /**
     * colorId is resolved through ContextCompat.getColor, so highlight passes highlightColor as a
     * color resource id.
     */
    fun setBackgroundColor(colorId: Int) {
        container.setBackgroundColor(ContextCompat.getColor(context, colorId))
    }

    fun clear() {
        audioPlayer.clear()
        videoPlayer.clear()
    }

    fun highlight() {
        setBackgroundColor(highlightColor)
    }

    var audioPlayer: AudioPlayerComponent
    var videoPlayer: YouTubeCompositeView

    var `object`: Any? = null

    /**
     * The layout must contain views with the ids audio_player and video_player. defaultColor
     * starts as transparent and is replaced here.
     */
    init {
        defaultColor = StyleUtils(context).highContrastNegativeColor()
        highlightColor = StyleUtils(context).highContrastRedOrGray()
        audioPlayer = container.findViewById(R.id.audio_player)
        videoPlayer = container.findViewById(R.id.video_player)
    }
}
