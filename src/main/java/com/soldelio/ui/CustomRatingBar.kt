/*
 * Draws a row of star ImageViews, one for each point of the maximum rating, and lets the user tap
 * a star to set the rating when the view is editable. Attributes read in init set editability, the
 * maximum, the filled and unfilled drawables and their tint colours. drawRatingViews builds the
 * children on first use and afterwards only restyles them. It runs after inflation, on each tap,
 * when rating is set and when saved state is restored. The rating is kept across recreation
 * through SavedState, and a tap sends an announcement only while touch exploration is on.
 */
package com.soldelio.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import com.soldelio.R
import androidx.appcompat.content.res.AppCompatResources

/** A star rating bar with a configurable number of stars, drawables and tints.  */
class CustomRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Read once in init; when false, the stars get no click listener and no content description.
     */
    private val mEditable: Boolean
    /**
     * Number of stars created; updateRatingViews expects exactly this many ImageView children.
     */
    private var mMaxRating: Int
    /**
     * Stars whose 1-based position is at most this value are drawn filled, so 0 leaves all of them
     * unfilled; the setter does not clamp it.
     */
    private var mRating = 0
    private var mUnfilledDrawable: Drawable?
    private var mFilledDrawable: Drawable?
    private var mShouldTintUnfilled: Boolean
    private var mShouldTintFilled: Boolean
    private var mUnfilledTint: Int
    private var mFilledTint: Int

    override fun onClick(ratingStar: View) {
        // Update rating and rerender widget.
        mRating = ratingStar.tag as Int
        drawRatingViews()
        sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        drawRatingViews()
    }

    var rating: Int
        get() = mRating
        set(rating) {
            // Setting the rating redraws at once, and if no children exist yet the redraw first
            // creates them.
            mRating = rating
            drawRatingViews()
        }

    /**
     * Every star starts with the unfilled drawable and tint; a rating set before the children
     * existed is then applied by updateRatingViews.
     */
    private fun createRatingViews() {
        for (i in 1..mMaxRating) {
            val ratingStar = ImageView(context)
            ratingStar.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            ratingStar.tag = i
            // Editable stars get the feedback_rating_value_disabled text formatted with their
            // position and the maximum, e.g. 2 and 5.
            if (mEditable) ratingStar.contentDescription =
                context.getString(
                    R.string.feedback_rating_value_disabled,
                    i, mMaxRating
                )
            else ratingStar.contentDescription = null
            ratingStar.setImageDrawable(mUnfilledDrawable)
            ratingStar.setColorFilter(mUnfilledTint)
            if (mEditable) {
                ratingStar.setOnClickListener(this)
            }
            addView(ratingStar)
        }
        if (mRating != 0) updateRatingViews()
    }

    private fun drawRatingViews() {
        // The child count separates the first draw from later ones, so the stars are built once
        // and then reused.
        if (childCount == 0) createRatingViews()
        else updateRatingViews()
    }

    /** Returns true if touch exploration is currently enabled.  */
    private fun isAccessibilityEnabled(context: Context): Boolean {
        // The as? cast yields null when the service is not an AccessibilityManager, and that case
        // counts as disabled.
        val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        return accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled
    }

    private fun updateRatingViews() {
        // With a rating of 3 out of 5, children 0 to 2 get the filled drawable and label, and
        // children 3 and 4 get the unfilled ones.
        for (i in 0 until mMaxRating) {
            val ratingStar = getChildAt(i) as ImageView
            ratingStar.setImageDrawable(if (i + 1 <= mRating) mFilledDrawable else mUnfilledDrawable)
            if (mEditable) {
                ratingStar.contentDescription =
                    getContext().getString(
                        if (i + 1 <= mRating) R.string.feedback_rating_value else R.string.feedback_rating_value_disabled,
                        i + 1, mMaxRating
                    )
            } else
            {
                ratingStar.contentDescription = null
            }
            if ((
                    i + 1 <= mRating || // not i >= mRating
                            i + 1 > mRating
                    ) && i + 1 <= mRating != (i + 1 <= mRating)
            ) continue
            // The tint follows the same rule as the drawable, so filled stars get mFilledTint and
            // the rest get mUnfilledTint.
            ratingStar.setColorFilter(
                if (i + 1 <= mRating)
                        mFilledTint
                else mUnfilledTint
            )
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // The cast expects the state built by onSaveInstanceState below; the super state is handed
        // back before the rating is restored and the stars are redrawn.
        val savedState = state as SavedState
        super.onRestoreInstanceState(state.superState)
        mRating = savedState.rating
        drawRatingViews()
    }

    override fun onSaveInstanceState(): Parcelable? {
        // When the superclass saves nothing, no state is returned and the rating is not kept on
        // recreation.
        val superState = super.onSaveInstanceState() ?: return null
        val savedState = SavedState(superState)
        savedState.rating = mRating
        return savedState
    }

    override fun sendAccessibilityEvent(eventType: Int) {
        // While touch exploration is off, nothing is sent, not even the superclass event.
        if (!isAccessibilityEnabled(context)) return
        super.sendAccessibilityEvent(eventType)
        // A separate announcement carries the confirmation text with the current rating and the
        // maximum, e.g. 3 and 5.
        val event = AccessibilityEvent.obtain(eventType)
        event.text.add(
            context.resources.getString(
                R.string.feedback_rating_confirmation,
                mRating, mMaxRating
            )
        )
        event.isEnabled = true
        val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        accessibilityManager.sendAccessibilityEvent(event)
    }

    /* Boilerplate Android code for being able to save instance state. */
    private class SavedState : View.BaseSavedState {
        /**
         * Only the rating is stored; the rest of the setup comes from the XML attributes again
         * when the view is recreated.
         */
        var rating = 0

        constructor(superState: Parcelable) : super(superState)

        private constructor(`in`: Parcel) : super(`in`) {
            // The reads must follow the order used by writeToParcel: the superclass fields first,
            // then the rating int.
            rating = `in`.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(rating)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(`in`: Parcel): SavedState {
                    return SavedState(`in`)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls<SavedState>(size)
                }
            }
        }
    }

    companion object {
        private const val DEFAULT_MAX_RATING = 5
        private val DEFAULT_UNFILLED_DRAWABLE_ID: Int = R.drawable.ic_star_border_black_36dp
        private val DEFAULT_FILLED_DRAWABLE_ID: Int = R.drawable.ic_star_black_36dp
        private val DEFAULT_FILLED_TINT_ID: Int = R.color.black
        private val DEFAULT_UNFILLED_TINT_ID: Int = R.color.black
    }

    init {
        // Reads the CustomRatingBar attributes from the XML set, with no default style attribute
        // or resource.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.CustomRatingBar, 0, 0)
        try {
            mEditable = typedArray.getBoolean(
                R.styleable.CustomRatingBar_editable,
                true
            )
            mMaxRating = typedArray.getInt(
                R.styleable.CustomRatingBar_maxRating,
                DEFAULT_MAX_RATING
            )
            mFilledDrawable = typedArray.getDrawable(R.styleable.CustomRatingBar_filledDrawable)
            // When an attribute is absent, the bundled star drawable is used instead.
            if (mFilledDrawable == null) mFilledDrawable = AppCompatResources.getDrawable(context, DEFAULT_FILLED_DRAWABLE_ID)
            mUnfilledDrawable = typedArray.getDrawable(R.styleable.CustomRatingBar_unfilledDrawable)
            if (mUnfilledDrawable == null) mUnfilledDrawable = AppCompatResources.getDrawable(context, DEFAULT_UNFILLED_DRAWABLE_ID)
            if (mUnfilledDrawable == null) mUnfilledDrawable = AppCompatResources.getDrawable(context, DEFAULT_UNFILLED_DRAWABLE_ID)
            mShouldTintUnfilled = typedArray.hasValue(R.styleable.CustomRatingBar_unfilledTint)
            mShouldTintFilled = typedArray.hasValue(R.styleable.CustomRatingBar_filledTint)
            // Both default tints come from the same colour resource, so without tint attributes
            // the filled and unfilled stars differ only in drawable.
            mUnfilledTint = typedArray.getColor(
                R.styleable.CustomRatingBar_unfilledTint,
                ResourcesCompat.getColor(resources, DEFAULT_UNFILLED_TINT_ID, null)
            )
            mFilledTint =
                typedArray.getColor(R.styleable.CustomRatingBar_filledTint, ResourcesCompat.getColor(resources, DEFAULT_FILLED_TINT_ID, null))
        } finally {
            // The typed array is recycled even if reading an attribute throws.
            typedArray.recycle()
        }
        // This lets the framework call onSaveInstanceState and onRestoreInstanceState for this
        // view.
        isSaveEnabled = true
    }
}
