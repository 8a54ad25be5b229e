/*
 * One tutorial step: it builds a title, a text, an image and a skip button from its arguments
 * bundle, and only step 0 shows the skip button. makeInstance is the shown way to fill those
 * arguments. onCreateView reads them back with !!, so a fragment created without them throws. The
 * fragment casts its host to TutorialActivity, both to report becoming selected and to skip the
 * tutorial.
 */
package com.soldelio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.soldelio.R
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.glide.GlideApp
import com.stepstone.stepper.Step
import com.stepstone.stepper.VerificationError

class TutorialStepFragment : Fragment(), Step {
    companion object {
        /**
         * position only decides whether the skip button shows, which it does only for 0; image is
         * a drawable resource id that Glide loads in onCreateView.
         */
        fun makeInstance(position: Int, title: String, text: String, image: Int): TutorialStepFragment {
            //skip step should only show on the first step
            val showSkipStep = position == 0
            val args = Bundle()
            args.putBoolean(ARG_SHOW_SKIP_TUTORIAL, showSkipStep)
            args.putString(ARG_TITLE, title)
            args.putString(ARG_TEXT, text)
            args.putInt(ARG_IMAGE, image)
            val f = TutorialStepFragment()
            f.arguments = args
            return f
        }

        private const val ARG_TITLE = "title"
        private const val ARG_TEXT = "text"
        private const val ARG_IMAGE = "image"
        private const val ARG_SHOW_SKIP_TUTORIAL = "show_skip_tutorial"
    }

    private var skipTutorialButton: Button? = null

    /**
     * Returning null lets the stepper move on from every step without checks.
     */
    override fun verifyStep(): VerificationError? {
        return null
    }

    /**
     * Casts the host, so this fragment only works inside TutorialActivity, which then moves
     * accessibility focus to this step's title.
     */
    override fun onSelected() {
        (activity as TutorialActivity).onTutorialStepFragmentVisible(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_tutorial_step, container, false)
        val title = v.findViewById<View>(R.id.step_title) as TextView
        // Arguments are read with !!, so the fragment must be built through makeInstance.
        title.text = arguments!!.getString(ARG_TITLE)

        val text = v.findViewById<View>(R.id.step_text) as TextView
        text.text = arguments!!.getString(ARG_TEXT)

        val imgId = arguments!!.getInt(ARG_IMAGE)
        val img = v.findViewById<View>(R.id.step_image) as ImageView
        GlideApp.with(context!!).load(imgId).into(img)

        skipTutorialButton = v.findViewById(R.id.skip_tutorial) as Button

        //set the button text to x instead of skip tutorial if it is not the first time this activity is used
        if (LzPreferences(context!!).isTutorialDone()) {
            skipTutorialButton!!.setText(R.string.exit_tutorial)
        }

        // Only the first step's button is visible, and TutorialActivity hides its own skip button
        // on that step in onStepSelected.
        skipTutorialButton!!.visibility = if (arguments!!.getBoolean(ARG_SHOW_SKIP_TUTORIAL)) View.VISIBLE else View.GONE

        skipTutorialButton!!.setOnClickListener { (activity as TutorialActivity).skipTutorial() }
        return v
    }

    override fun onError(verificationError: VerificationError) {      }
}
