/*
 * Shows one tour instruction with back and forward buttons that call rejectTransition or
 * confirmInstruction on a parent TourContainerFragment. It completes
 * instructionAnnouncementCompletionSubject once the instruction has been announced, by app TTS or
 * else after a 5 s timer. Arguments must come from makeInstance, and onCreate dismisses the dialog
 * when any argument is missing. Once the dialog has stopped or been restored from saved state,
 * onStart completes the subject at once instead of announcing again.
 */
package com.soldelio.ui

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.soldelio.R
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.tts.TTSLibrary
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.CompletableSubject

class NextStepDialogFragment : DialogFragment() {
    private lateinit var instruction: String
    private var stepsTotal: Int? = null
    private var toStepIndex: Int? = null
    private lateinit var mHandler: Handler
    /**
     * Completes when the instruction announcement is over.
     */
    val instructionAnnouncementCompletionSubject: CompletableSubject = CompletableSubject.create()

    private var shouldSkipAnnouncement = false
    private var disposable : Disposable? = null

    /**
     * Returns null when there is no context or a screen reader is on, so app speech never overlaps
     * accessibility output. Otherwise it returns the app's TTS when the application is a
     * SoldelioApp.
     */
    private fun getOptionalAppTts(): TTSLibrary? {
        val maybeContext = context == null
        val shouldSkipNarration = maybeContext || context?.let { SoldelioUtils.isScreenReaderEnabled(it) } ?: true
        val isApp = activity?.application as? SoldelioApp
        return if (shouldSkipNarration) {
            null
        } else {
            isApp?.appTTS
        }
    }

    /**
     * Dismisses and returns a blank Dialog, since onCreateDialog must return one.
     */
    private fun onFailDialog(): Dialog {
        dismiss()
        return Dialog(requireContext())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-argument Handler uses the looper of the calling thread, which here is the thread
        // running onCreate.
        mHandler = Handler()
        // All three keys are required. If any is missing, the dialog dismisses itself and the
        // fields stay unset.
        if (arguments != null &&
            arguments!!.containsKey(ARGS_INSTRUCTION) &&
            arguments!!.containsKey(ARGS_TO_STEP_INDEX) &&
            arguments!!.containsKey(ARGS_STEPS_TOTAL)
        ) {
            instruction = arguments!!.getString(ARGS_INSTRUCTION, "")
            toStepIndex = arguments!!.getInt(ARGS_TO_STEP_INDEX)
            stepsTotal = arguments!!.getInt(ARGS_STEPS_TOTAL)
            // On first creation savedInstanceState is null, so the announcement runs.
            shouldSkipAnnouncement = savedInstanceState?.getBoolean(INSTANCE_STATE_SHOULD_SKIP_ANNOUNCEMENT, false) ?: false
        } else {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Worked labels: toStepIndex 1 of 5 gives finish_tour and jump_to_next_step, 4 of 5 gives
        // previous and finish_tour, and 2 of 5 gives previous and jump_to_next_step.
        @StringRes val negativeButtonLabel = if (toStepIndex == 1) {
            R.string.finish_tour
        } else {
            R.string.previous
        }
        @StringRes val positiveButtonLabel = if (toStepIndex!! == stepsTotal!! - 1) {
            R.string.finish_tour
        } else {
            R.string.jump_to_next_step
        }
        val context = context ?: return onFailDialog()

        return AlertDialog.Builder(context)
            .setMessage(instruction)
            .setNegativeButton(negativeButtonLabel) { _, _ ->
                (parentFragment as? TourContainerFragment)?.rejectTransition()
            }.setPositiveButton(positiveButtonLabel) { _, _ ->
                if (parentFragment?.isStateSaved == false) {
                    (parentFragment as? TourContainerFragment)?.confirmInstruction()
                }
            }.create()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Always true, so a recreated dialog does not narrate the same instruction again.
        outState.putBoolean(INSTANCE_STATE_SHOULD_SKIP_ANNOUNCEMENT, true)
    }

    override fun onStart() {
        super.onStart()
        if (shouldSkipAnnouncement) {
            instructionAnnouncementCompletionSubject.onComplete()
            return
        }
        context?.let {
            // Do not use app TTS for screen reader users otherwise instruction WILL compete with a11y.
            val optionalTTS = getOptionalAppTts()
            if (optionalTTS != null) {
                // Stopping first cuts off any speech still playing. The subject then completes
                // from speakMe's callback.
                optionalTTS.stopSpeakMe()
                optionalTTS.speakMe(instruction, true) {
                    instructionAnnouncementCompletionSubject.onComplete()
                }
            } else {
                // Without app TTS the subject completes after MIN_INSTRUCTION_DELAY_MS, 5000 ms.
                // If context is null, neither branch runs and nothing completes here.
                mHandler.postDelayed(
                        { instructionAnnouncementCompletionSubject.onComplete() },
                        MIN_INSTRUCTION_DELAY_MS
                )
            }
        }
    }

    override fun onStop() {
        // Marking the announcement as done makes a later onStart complete immediately. Removing
        // callbacks drops a pending delayed completion.
        shouldSkipAnnouncement = true
        getOptionalAppTts()?.stopSpeakMe()
        mHandler.removeCallbacksAndMessages(null)
        disposable?.dispose()

        super.onStop()
    }

    companion object {
        const val TAG = "NextStepDialogFragment"
        const val INSTANCE_STATE_SHOULD_SKIP_ANNOUNCEMENT = "shouldSkipAnnouncement"

        const val ARGS_INSTRUCTION = "instruction"
        const val ARGS_TO_STEP_INDEX = "toStepIndex"
        const val ARGS_STEPS_TOTAL = "stepsTotal"
        // Delay before the announcement completes when no app TTS is used.
        private const val MIN_INSTRUCTION_DELAY_MS: Long = 5_000

        /**
         * The only shown way to supply the arguments that onCreate requires.
         */
        fun makeInstance(instruction: String, toStepIndex: Int, stepsTotal: Int): NextStepDialogFragment {
            val arguments = makeInstanceArguments(instruction, toStepIndex, stepsTotal)
            return NextStepDialogFragment().apply { this.arguments = arguments }
        }

        /**
         * @param instruction line shown in the dialog and narrated by TTS.
         * @param toStepIndex index of the step that tapping "next" will jump to. Used to compose the visual button label.
         * @param stepsTotal number of total steps, used with [toStepIndex] to pick the positive button label.
         */
        private fun makeInstanceArguments(instruction: String, toStepIndex: Int, stepsTotal: Int): Bundle {
            return Bundle().apply {
                putString(ARGS_INSTRUCTION, instruction)
                putInt(ARGS_TO_STEP_INDEX, toStepIndex)
                putInt(ARGS_STEPS_TOTAL, stepsTotal)
            }
        }
    }
}
