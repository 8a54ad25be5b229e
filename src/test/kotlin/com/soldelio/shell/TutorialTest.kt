/*
 * Drives TutorialActivity as it is opened from the Settings tab. The test builds the tutorial
 * itself from the intent that the settings row sent, because Robolectric records started
 * activities without launching them. A tutorial that has not been done yet must offer skip, page
 * through every title in tutorial_step_titles, and on completion start the splash and mark the
 * tutorial done. A tutorial opened after it was done must pause exploration, show the exit label,
 * and on exit return to main with INTENT_START_EXPLORATION so exploration resumes.
 */
package com.soldelio.shell

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.rowWithText
import com.soldelio.TestKit.waitFor
import com.soldelio.TestKit.withText
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.ui.MainActivity
import com.soldelio.ui.SplashActivity
import com.soldelio.ui.TutorialActivity
import com.stepstone.stepper.StepperLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class TutorialTest : AppTest() {

    /** Opens the tutorial from the Settings tab as the user does; the intent the app sends. */
    private fun openTutorialFromSettings(main: MainActivity): Intent {
        main.findViewById<View>(R.id.bottom_settings).performClick()
        idle(500)
        // rowWithText finds the settings row by its visible text. The !! fails here if no Tutorial
        // row is shown.
        rowWithText(main.window.decorView, "Tutorial")!!.performClick()
        idle(500)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(TutorialActivity::class.java.name, intent.component?.className)
        return intent
    }

    /**
     * The stepper's pager holds its step fragments under FragmentPagerAdapter's tag form,
     * android:switcher:<pager id>:<position>. The current step's fragment is therefore looked up
     * through currentStepPosition.
     */
    private fun stepTitle(tutorial: TutorialActivity): String {
        val stepper = tutorial.findViewById<StepperLayout>(R.id.stepper_layout)
        val step = tutorial.supportFragmentManager
            .findFragmentByTag("android:switcher:${R.id.ms_stepPager}:${stepper.currentStepPosition}")!!
        return step.requireView().findViewById<TextView>(R.id.step_title).text.toString()
    }

    @Test
    fun aFirstTutorialPagesThroughItsStepsAndCompletesThroughTheSplash() {
        val main = Starter.launch() as MainActivity
        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java, openTutorialFromSettings(main)).setup().get()
        idle(300)
        val titles = tutorial.resources.getStringArray(R.array.tutorial_step_titles)
        assertEquals(titles[0], stepTitle(tutorial))
        assertNotNull("a first tutorial offers to skip", withText(tutorial.window.decorView, tutorial.getString(R.string.label_skip)))

        // Step 0 was checked above. Each Next click from step 1 to the last must show the title at
        // the same index.
        for (i in 1 until titles.size) {
            tutorial.findViewById<View>(R.id.ms_stepNextButton).performClick()
            idle(300)
            assertEquals(titles[i], stepTitle(tutorial))
        }
        // On the last step, the Next button is gone and the Complete button ends the tutorial.
        assertEquals(View.GONE, tutorial.findViewById<View>(R.id.ms_stepNextButton).visibility)
        tutorial.findViewById<View>(R.id.ms_stepCompleteButton).performClick()

        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, next.component?.className)
        assertTrue(tutorial.isFinishing)
        assertTrue(LzPreferences(tutorial).isTutorialDone())
    }

    @Test
    fun leavingALaterTutorialReturnsToMainAndResumesExploration() {
        val main = Starter.launch() as MainActivity
        idle(250, 8)
        // Marking the tutorial done before opening it makes this a later tutorial, which shows the
        // exit label instead of skip.
        LzPreferences(main).setTutorialDone(true)
        assertTrue(ExplorationService.isExplorationRunning())
        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java, openTutorialFromSettings(main)).setup().get()
        idle(250, 8)
        assertFalse("opening the tutorial pauses exploration", ExplorationService.isExplorationRunning())

        val exit = tutorial.findViewById<TextView>(R.id.skip_tutorial)
        assertEquals(tutorial.getString(R.string.exit_tutorial), exit.text.toString())
        // Exit is clicked after moving one step, so leaving works from a step other than the
        // first.
        tutorial.findViewById<View>(R.id.ms_stepNextButton).performClick()
        idle(300)
        exit.performClick()

        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // The extra asks main to restart exploration. The test then follows the intent and waits
        // until the service runs again.
        assertTrue(next.getBooleanExtra(MainActivity.INTENT_START_EXPLORATION, false))
        assertTrue(tutorial.isFinishing)
        Starter.follow(next)
        waitFor("exploration to resume") { ExplorationService.isExplorationRunning() }
    }
}
