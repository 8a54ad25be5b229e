/*
 * Shows a list row that opens sign-interpreter remote assistance for a place or an event. Place
 * data reaches the private init directly, while event data first resolves its place through an
 * asynchronous LzCache.placeCache lookup. init recomputes shouldBeShown from the "signs" type and
 * the camera and microphone check, applies it with showIfSuccessful, and binds a click handler to
 * RemoteAssistanceCheckFragment.availableAssistanceLogic. The handler uses the current
 * baseFragment, which clear() drops.
 */
package com.soldelio.ui.infocomponent

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.soldelio.R
import com.soldelio.data.AssistanceConfig
import com.soldelio.data.place.Place
import com.soldelio.data.web.DataCreator
import com.soldelio.data.web.Event
import com.soldelio.data.web.Tour
import com.soldelio.lib.cache.LzCache
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.RemoteAssistanceCheckFragment
import com.soldelio.ui.RemoteAssistanceFragment
import io.reactivex.rxjava3.functions.Consumer

/**
 * [ListItemComponent] used to display the "Sign Interpreter Assistance" button.
 */
class RemoteAssistanceSignInterpreterComponent(context: Context, attrs: AttributeSet) :
    ListItemComponent(
        context, attrs
    ), LoadableComponent, EventInfoComponent {
    /**
     * Passed to availableAssistanceLogic at click time, not when init runs, so a later assignment
     * still takes effect.
     */
    override var baseFragment: BaseLzFragment? = null
    override var listener: OnComponentReadyListener? = null

    override var isProperty = false
    override var shouldBeShown = false

    /**
     * Sets the sign label, hides the second text line and tints the interpreter icon with color.
     */
    init {
        //specific to this component
        text1.setText(R.string.sign_string)
        text2.visibility = View.GONE

        //customizable
        icon.visibility = View.VISIBLE
        icon.setImageResource(R.drawable.american_sign_language_interpreting)
        icon.setColorFilter(color)
        addShowMoreBtn()
    }

    override fun clear() {
        baseFragment = null
    }

    /**
     * Calls onComponentReady before init, even when assistanceConfig is null. A null config leaves
     * the view's earlier state in place.
     */
    override fun initialize(place: Place, tour: Tour?, isRefresh: Boolean, position: Int) {
        listener?.onComponentReady(this)
        place.assistanceConfig?.let {
            init(
                it, place.dataCreator, place, RemoteAssistanceFragment.CallProvenance.FROM_PLACE
            )
        }
    }

    /**
     * The Optional from the cache is cast to Place. When the Optional is empty or the event has no
     * config, nothing changes, and listener is not called on this path.
     */
    override fun initialize(event: Event) {
        event.assistanceConfig?.let { assistanceConfig ->
            LzCache.placeCache[event.placeId].subscribe(Consumer { optionalPlaceItem ->
                if (optionalPlaceItem.isPresent) {
                    init(
                        assistanceConfig,
                        event.dataCreator,
                        optionalPlaceItem.get() as Place,
                        RemoteAssistanceFragment.CallProvenance.FROM_EVENT
                    )
                }
            })
        }
    }

    private fun init(
        assistanceConfig: AssistanceConfig,
        dataSource: DataCreator,
        place: Place,
        source: RemoteAssistanceFragment.CallProvenance
    ) {

        //specific to this component
        shouldBeShown = false
        if (assistanceConfig.availableAssistanceTypes.contains("signs")) {
            // Only the "signs" type makes the row visible. shouldBeShown is reset to false
            // first, so a later config without "signs" on a reused view hides the row.
            shouldBeShown = true
        } else if (assistanceConfig.availableAssistanceTypes.contains("signsDev")) {
            // The development assistance type alone does not make the component visible
        }

        // Remote assistance needs both a camera and a microphone
        val pm = context.packageManager
        // Example: types ["signs", "signsDev"] on a device with a microphone but no camera: the
        // first check sets true, and this line sets false.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || !pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) shouldBeShown =
            false
        showIfSuccessful()
        // With "signs" absent, "signsDev" is sent, but the row is then already hidden.
        setOnClickListener(View.OnClickListener {
            RemoteAssistanceCheckFragment.availableAssistanceLogic(
                baseFragment,
                assistanceConfig,
                if (assistanceConfig.availableAssistanceTypes.contains("signs")) "signs" else "signsDev",
                dataSource,
                place,
                source
            )
        })
        // The row reports the Button class name to accessibility services. A new delegate is set
        // on every init call.
        ViewCompat.setAccessibilityDelegate(this, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.setClassName(Button::class.java.name)
            }
        })
    }

    override fun showIfSuccessful() {
        // Only shouldBeShown decides visibility; init must have set it first.
        visibility = if (shouldBeShown) View.VISIBLE else View.GONE
    }
}
