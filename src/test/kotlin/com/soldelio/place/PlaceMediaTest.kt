/*
 * Seeds a museum's head media as audio or as video and checks that its information screen shows
 * only the matching player. It also checks that the audio player toggles between play and pause.
 * openMuseumWith seeds the media entry and the place's reference to it before openPlace launches
 * the app.
 */
package com.soldelio.place

import android.app.Activity
import android.view.View
import android.widget.Button
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.seed
import com.soldelio.TestKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PlaceMediaTest : AppTest() {

    private val audioUrl = "https://media.puertoalba.example/museo/intro.mp3"

    /** The museum's head media is [multimedia]; its information screen once every section is in. */
    private fun openMuseumWith(multimedia: Map<String, Any>): Activity {
        seed("multimedia/museo-intro", multimedia)
        seed("lzPlace/museo-mar/head_multimedia", mapOf("default" to "museo-intro"))
        return PlaceTestKit.openPlace("museo-mar")
    }

    @Test
    fun theAudioGuidePlaysAndPauses() {
        // Tells the shadow player that this URL lasts 60 000 ms and takes 300 ms to prepare, so
        // the stream can become ready.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl), ShadowMediaPlayer.MediaInfo(60_000, 300))
        val screen = openMuseumWith(mapOf("type" to "audio", "url" to audioUrl))
        val audio = screen.findViewById<View>(R.id.place_audio)
        val play = audio.findViewById<Button>(R.id.play_button)
        waitFor("the stream to be ready") { play.isEnabled }
        assertTrue(audio.isShown)
        assertFalse(screen.findViewById<View>(R.id.place_video).isShown)

        play.performClick()
        idle(2000)
        assertEquals("Pause", play.text.toString())
        val progress = audio.findViewById<android.widget.ProgressBar>(R.id.progress_bar)
        // After idle(2000), playback is expected to be about 2000 ms in; the range 1500..2500
        // allows for timing slack.
        assertTrue("progress ${progress.progress}", progress.progress in 1500..2500)

        play.performClick()
        idle(2000)
        assertEquals("Play", play.text.toString())
        // Progress stays in the same range after pausing, which shows it did not advance while
        // paused.
        assertTrue("progress ${progress.progress}", progress.progress in 1500..2500)
    }

    @Test
    fun aVideoShowsThePlayerInsteadOfTheAudioGuide() {
        val screen = openMuseumWith(mapOf("type" to "video", "url" to "https://www.youtube.com/watch?v=dQw4w9WgXcQ"))

        waitFor("the video player") { screen.findViewById<View>(R.id.place_video).isShown }
        assertFalse(screen.findViewById<View>(R.id.place_audio).isShown)
    }
}
