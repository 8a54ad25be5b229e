/*
 * Feeds a stepper with tutorial steps, building each step fragment from the entry at the same
 * index in three resource arrays loaded at construction.
 */
package com.soldelio.data.adapter

import android.content.Context
import android.content.res.TypedArray
import androidx.fragment.app.FragmentManager
import com.soldelio.R
import com.soldelio.ui.TutorialStepFragment
import com.stepstone.stepper.Step
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter

class TutorialStepsAdapter(fm: FragmentManager, context: Context) :
    AbstractFragmentStepAdapter(fm, context) {

    private val titles: Array<String>
    private val texts: Array<String>
    private val images: TypedArray

    override fun createStep(position: Int): Step {
        return TutorialStepFragment.makeInstance(
            position,
            titles[position],
            texts[position],
            images.getResourceId(position, 0)
        )
    }

    /**
     * The count comes from titles alone, so createStep indexes texts and images with positions up
     * to titles.size - 1; getResourceId returns 0 when an image entry holds no resource.
     */
    override fun getCount(): Int {
        return titles.size
    }

    init {
        titles = context.resources.getStringArray(R.array.tutorial_step_titles)
        texts = context.resources.getStringArray(R.array.tutorial_step_texts)
        images = context.resources.obtainTypedArray(R.array.tutorial_step_images)
    }
}
