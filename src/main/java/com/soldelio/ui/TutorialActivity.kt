/*
 * Hosts the tutorial as a stepper of fragments, adds horizontal-fling navigation between steps,
 * and on finishing or skipping marks the tutorial done and opens the next screen. First-time users
 * go to SplashActivity and get a completion event logged. Returning users go straight to
 * MainActivity. Step fragments call back into onTutorialStepFragmentVisible so the step title gets
 * accessibility focus, and their own skip button calls skipTutorial.
 */
package com.soldelio.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import com.soldelio.R
import com.soldelio.data.adapter.TutorialStepsAdapter
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.StyleUtils
import com.stepstone.stepper.StepperLayout
import kotlin.math.abs
import com.stepstone.stepper.VerificationError

class TutorialActivity : AppCompatActivity(),  StepperLayout.StepperListener,
    GestureDetector.OnGestureListener {

    companion object {
        /**
         * Boolean extra read by closeTutorial; it is passed on as start_exploration only when it
         * is true and the next screen is MainActivity.
         */
        val INTENT_START_EXPLORATION_ON_CLOSE = "start_exploration_on_close"
    }

    private var stepperLayout: StepperLayout? = null
    private var adapter: TutorialStepsAdapter? = null
    private var skipTutorialBtn : TextView? = null
    private var handler : Handler? = null

    private var mDetector: GestureDetectorCompat? = null

    /**
     * Marks the tutorial done before starting the next screen, so callers must read isTutorialDone
     * first, as onCompleted and skipTutorial do. FLAG_ACTIVITY_CLEAR_TOP clears activities above
     * an existing instance of the target, and finish removes the tutorial itself.
     */
    private fun closeTutorial(c: Class<out AppCompatActivity>) {
        val lp = LzPreferences(this)
        lp.setTutorialDone(true)
        val i =Intent(this,c)
        val startTracking = intent.getBooleanExtra(INTENT_START_EXPLORATION_ON_CLOSE, false)
        if (c == MainActivity::class.java && startTracking) {
            i.putExtra("start_exploration", true)
        }
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(i)
        finish()
    }

    private fun setAppTheme() {
        val su = StyleUtils(this)
        val theme = su.getAppTheme()
        setTheme(theme)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        setAppTheme()
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tutorial)

        //log only if it is the first time that one begins the tutorial (not on rotation)
        if (savedInstanceState == null && !LzPreferences(this).isTutorialDone()) {
            FirebaseLoggingHelper(this).logTutorialBegin()
        }


        // Created on the main thread, so tasks posted from onTutorialStepFragmentVisible run there
        // after the current work finishes.
        handler = Handler()

        skipTutorialBtn = findViewById(R.id.skip_tutorial) as TextView
        //set the button text to x instead of skip if it is not the first time this activity is used
        if (LzPreferences(this).isTutorialDone()) {
            skipTutorialBtn!!.setText(R.string.exit_tutorial)
        }
        skipTutorialBtn!!.setOnClickListener { skipTutorial() }
        stepperLayout = findViewById(R.id.stepper_layout) as StepperLayout
        val supportFragmentManager = this.supportFragmentManager
        adapter = TutorialStepsAdapter(supportFragmentManager, this)
        stepperLayout!!.setAdapter(adapter!!)
        stepperLayout!!.setListener(this)
        (stepperLayout!!.findViewById(R.id.ms_stepPager) as View).setOnTouchListener { _, _ -> false }

        findViewById<View>(R.id.contact).setOnClickListener {
            startActivity(Intent(this, ContactActivity::class.java))
        }
        // This activity is its own gesture listener, and only onFling acts.
        mDetector = GestureDetectorCompat(
            this,
            this
        )

    }

    /*
        Allows swipe to change pages in the tutorial
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The detector sees every touch before the child views. It reports true only when onFling
        // changed the step, so taps and scrolls still reach the views, but the UP event that ends
        // a handled fling is not passed on.
        if (mDetector!!.onTouchEvent(ev)) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // Only mostly horizontal flings count: horizontal speed more than twice the vertical, or
        // no vertical speed. For example, velocityX -1200 and velocityY 300 give a ratio of 4 and
        // move to the next step, while 600 and -400 give 1.5 and are ignored.
        if (velocityY == 0f || abs(velocityX / velocityY) > 2f) {
            val currentPosition = stepperLayout!!.currentStepPosition
            // A rightward fling on the first step or a leftward one on the last has no page to go
            // to, so it returns false and the touch is dispatched normally.
            if (velocityX > 0f && currentPosition > 0) { //swipe right
                stepperLayout!!.onBackClicked()
            } else if (velocityX < 0 && currentPosition < adapter!!.count - 1) {
                stepperLayout!!.proceed()
            } else {
                return false
            }
            return true
        }
        return false
    }

    override fun onDown(e: MotionEvent): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent) {

    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {

    }


    /**
     * isTutorialDone is read before closeTutorial sets it, which picks both the log call and the
     * next screen. logTutorialComplete gets false here and true from skipTutorial.
     */
    override fun onCompleted(completeButton: View) {
        val settings = LzPreferences(this)
        if (!settings.isTutorialDone()) {   //for new users
            FirebaseLoggingHelper(this).logTutorialComplete(false)
            closeTutorial(SplashActivity::class.java)
        } else { //for all those after the first use
            closeTutorial(MainActivity::class.java)
        }
    }

    override fun onError(verificationError: VerificationError) {}

    /**
     * The activity's skip button is hidden on step 0 because that step's fragment shows its own.
     */
    override fun onStepSelected(newStepPosition: Int) {
        if (newStepPosition == 0) {
            skipTutorialBtn!!.visibility = View.GONE
        } else {
            skipTutorialBtn!!.visibility = View.VISIBLE
        }
    }

    /**
     * Back from the first step leaves without marking the tutorial done or logging completion.
     */
    override fun onReturn() {
        finish()
    }

    //gets called from the fragments
    fun onTutorialStepFragmentVisible(f: Fragment) {
        // Posted so it runs after the current work. If the fragment has no view yet or the view
        // has no step_title, nothing happens.
        handler!!.post { //a11y event on the step title
            val s = f.view ?: return@post
            val cur = s.findViewById<View>(R.id.step_title) ?: return@post
            cur.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
    }

    /**
     * Public so the step fragments' skip buttons can call it; it follows onCompleted but logs
     * true.
     */
    fun skipTutorial() {
        val settings = LzPreferences(this)
        if (!settings.isTutorialDone()) { //for first entry
            FirebaseLoggingHelper(this).logTutorialComplete(true)
            closeTutorial(SplashActivity::class.java)
        } else { //for all those after the first use
            closeTutorial(MainActivity::class.java)
        }
    }

}
