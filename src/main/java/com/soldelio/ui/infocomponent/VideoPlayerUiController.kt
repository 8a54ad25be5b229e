/*
 * Keeps custom play and rewind buttons, a progress bar and a background panel in step with an
 * embedded YouTube player. The constructor finds the views, disables both buttons and registers a
 * YouTubePlayerTracker on the player, so the play click can branch on the last known state.
 * onStateChange enables the buttons on the first cue, switches the play button between play and
 * pause, and shows the progress bar for any state without its own branch. The class reacts to
 * states only once it is itself added as a player listener, because the constructor registers only
 * the tracker.
 */
package com.soldelio.ui.infocomponent

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.soldelio.R
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.StyleUtils
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener

/**
 * Controls the play and rewind buttons of an embedded YouTube player.
 *
 * @param customView the view holding the player panel and its progress bar
 * @param controlView the view holding the play and rewind buttons
 * @param isProperty whether starting a cued video is logged as a property click
 * @param origin passed along with the logged property click
 */
class VideoPlayerUiController(private val context: Context, customView: View, controlView: View, val player: YouTubePlayer,
 isProperty: Boolean = false,
 origin: Pair<String, String>? = null) : AbstractYouTubePlayerListener() {

    private val panel: View
    private val progressbar: ProgressBar

    private val tracker: YouTubePlayerTracker

    private val playButton: Button

    private val rewindButton: Button

    init {
        panel = customView.findViewById(R.id.panel)
        progressbar = customView.findViewById(R.id.progressbar)

        playButton = controlView.findViewById(R.id.play_button)
        rewindButton = controlView.findViewById(R.id.rewind_button)

        tracker = YouTubePlayerTracker()
        // The click handler reads the tracker's recorded state rather than one stored by this
        // class.
        player.addListener(tracker)

        progressbar.visibility = View.GONE

        //setup listeners
        playButton.setOnClickListener {
            // Pause while playing, play when cued or paused; a click in any other state, such as
            // loading, does nothing.
            when (tracker.state) {
                PlayerConstants.PlayerState.PLAYING -> player.pause()
                PlayerConstants.PlayerState.VIDEO_CUED -> {
                    // Only the first start of a cued video is logged; resuming from pause is not.
                    if (isProperty) FirebaseLoggingHelper(context).logPropertyClick("play_video", origin)
                    player.play()
                }
                PlayerConstants.PlayerState.PAUSED -> player.play() //play from pause
                else -> {
                }
            }
        }

        rewindButton.setOnClickListener { player.seekTo(0F) }

        // Both buttons stay disabled until the player reports VIDEO_CUED.
        playButton.isEnabled = false
        rewindButton.isEnabled = false
    }

    private fun setButtonDrawableColor() {
        StyleUtils(context).styleListOfCompoundDrawables(listOf(playButton, rewindButton))
    }

    /**
     * Replaces the play button's label and top icon and reports whether the label text changed;
     * the callers here ignore the result.
     */
    private fun updatePlaybackButton(text_id: Int, drawable_id: Int): Boolean {
        val oldText = playButton.text
        playButton.setText(text_id)
        // Index 1 is the top drawable. The button must already have one, and its bounds are copied
        // because setCompoundDrawables draws a drawable only within the bounds it already has.
        val bounds = playButton.compoundDrawables[1].bounds
        val d = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, drawable_id)
        d?.bounds = bounds
        playButton.setCompoundDrawables(null, d, null, null)
        // The new drawable comes without the app styling, so both buttons are styled again after
        // each swap.
        setButtonDrawableColor()
        return playButton.text != oldText
    }

    override fun onError(
            youTubePlayer: YouTubePlayer,
            error: PlayerConstants.PlayerError) {
        // The buttons keep their enabled state; only playback, the progress bar and the panel
        // change.
        youTubePlayer.pause()
        progressbar.visibility = View.GONE
        panel.setBackgroundColor(ContextCompat.getColor(context, android.R.color.darker_gray))
    }

    override fun onStateChange(
            youTubePlayer: YouTubePlayer,
            state: PlayerConstants.PlayerState) {

        // Every named state hides the progress bar and clears the grey panel; any other state
        // shows the progress bar over a grey panel.
        when (state) {
            // UNSTARTED does not enable the buttons, so they stay disabled until a cue arrives.
            PlayerConstants.PlayerState.UNSTARTED -> {
                progressbar.visibility = View.GONE
                panel.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            }
            PlayerConstants.PlayerState.VIDEO_CUED -> {
                progressbar.visibility = View.GONE
                playButton.isEnabled = true
                rewindButton.isEnabled = true
                panel.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
                updatePlaybackButton(R.string.play, R.drawable.ic_play_arrow_black_48dp)
            }
            PlayerConstants.PlayerState.PLAYING -> {
                progressbar.visibility = View.GONE
                panel.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
                updatePlaybackButton(R.string.pause, R.drawable.ic_pause_black_48dp)
            }
            PlayerConstants.PlayerState.ENDED -> {
                // A finished video is moved back to the start and paused, so the button shows Play
                // and the next start replays from the beginning.
                player.seekTo(0F)
                player.pause()
                progressbar.visibility = View.GONE
                updatePlaybackButton(R.string.play, R.drawable.ic_play_arrow_black_48dp)
                panel.announceForAccessibility(context.getString(R.string.paused))
                panel.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            }
            PlayerConstants.PlayerState.PAUSED -> {
                progressbar.visibility = View.GONE
                updatePlaybackButton(R.string.play, R.drawable.ic_play_arrow_black_48dp)
                panel.announceForAccessibility(context.getString(R.string.paused))
                panel.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            }
            else -> {
                //show progressbar
                progressbar.visibility = View.VISIBLE
                panel.setBackgroundColor(ContextCompat.getColor(context, android.R.color.darker_gray))
            }
        }


    }
}
