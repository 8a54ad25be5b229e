/*
 * Decides whether a voice announcement about a place may be spoken, using per-category on/off maps
 * kept separately for fast and slow movement. initialize fills both maps from stored preferences,
 * resetToDefaults fills them from defaults, and setCategoryEnabled changes single entries. Each of
 * them recomputes the all-enabled flags, which let check return true without any lookup. check
 * hands non-favourite place announcements to the inner visitor, and the current exploration mode
 * then picks the fast or slow map by calling back into it.
 */
package com.soldelio.lib.exploration.announce.filter

import android.content.Context
import androidx.annotation.StringRes
import com.soldelio.R
import com.soldelio.data.place.CustomCategory
import com.soldelio.data.place.DynamicCategory
import com.soldelio.data.place.ExplorationItem
import com.soldelio.data.place.Place
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.exploration.announce.AnnouncementContext
import com.soldelio.lib.exploration.announce.PlaceVoiceAnnouncement
import com.soldelio.lib.exploration.announce.VoiceAnnouncement
import com.soldelio.lib.exploration.mode.ExplorationMode
import com.soldelio.lib.exploration.mode.ExplorationModeVisitor
import timber.log.Timber

class CategoryVoiceAnnouncementsFilter(val categories: List<ExplorationItem>) : VoiceAnnouncementsFilter() {

    /**
     * Both flags start true, so every announcement passes until a loaded or changed map holds a
     * false value.
     */
    private var allFastEnabled = true
    private var allSlowEnabled = true

    /**
     * Keys are category ids, or the first tag for dynamic categories changed through
     * setCategoryEnabled. A value of false silences that category.
     */
    public val fastPolicy = mutableMapOf<String, Boolean>()
    public val slowPolicy = mutableMapOf<String, Boolean>()

    /**
     * The visitor gets these same map instances, so later writes to the policies are seen without
     * rebuilding it.
     */
    private val filterVisitor = FilterVisitor(slowPolicy, fastPolicy)


    /**
     * The constant is passed to the preference calls to choose which stored setting to read, and
     * title gives its display string.
     */
    enum class PolicyType(val id: String, @StringRes val title: Int) {
        SLOW ("SLOW", R.string.slow_context),
        FAST ("FAST", R.string.fast_context)
    }


    /**
     * Only place announcements about non-favourites are looked up. Every other announcement
     * returns true, and so does every announcement while both flags are true.
     */
    override fun check(voiceAnnouncement: VoiceAnnouncement, announcementContext: AnnouncementContext): Boolean {

        var passes = true

        if (allFastEnabled && allSlowEnabled) {
            return passes
        }

        if (voiceAnnouncement is PlaceVoiceAnnouncement) {
            // Exclude favourites
            if (!voiceAnnouncement.place.favouriteHint) {
                passes = filterVisitor.isAllowed(voiceAnnouncement, announcementContext)
            }
        }

        if (!passes) {
            Timber.d("Filtered announcement + $voiceAnnouncement")
        }

        return passes
    }


    fun initialize(context: Context) {

        val preferences = LzPreferences(context)

        // Both maps get an entry for every category, keyed by item.id, whatever the category's
        // type.
        for (item in categories) {

            val fast = preferences.getExplorationCategoryFilter(PolicyType.FAST, item)
            fastPolicy[item.id] = fast

            val slow = preferences.getExplorationCategoryFilter(PolicyType.SLOW, item)
            slowPolicy[item.id] = slow
        }

        // If none disabled, no work to do later
        allFastEnabled = fastPolicy.values.all{ it }
        allSlowEnabled = slowPolicy.values.all{ it }


    }


    /**
     * Takes values from LzPreferences.categoryFilterDefaults instead of the user's stored choices,
     * and then recomputes both flags as initialize does.
     */
    fun resetToDefaults() {
        for (item in categories) {

            val fast = LzPreferences.categoryFilterDefaults(PolicyType.FAST, item)
            fastPolicy[item.id] = fast

            val slow = LzPreferences.categoryFilterDefaults(PolicyType.SLOW, item)
            slowPolicy[item.id] = slow
        }
        allFastEnabled = fastPolicy.values.all{ it }
        allSlowEnabled = slowPolicy.values.all{ it }
    }

    /**
     * Only the map for the given policy type changes, so only that map's all-enabled flag is
     * recomputed.
     */
    fun setCategoryEnabled(policyType: PolicyType, category: ExplorationItem, enabled: Boolean) {
        when(policyType) {
            PolicyType.FAST -> {
                if (category is DynamicCategory) {
                    // Dynamic categories are keyed by their first tag
                    fastPolicy[category.optionalFilters?.tags?.firstOrNull() ?: ""] = enabled
                } else {
                    fastPolicy[category.id] = enabled
                }
                allFastEnabled = fastPolicy.values.all{ it }
            }
            PolicyType.SLOW -> {
                if (category is DynamicCategory) {
                    // Dynamic categories are keyed by their first tag
                    slowPolicy[category.optionalFilters?.tags?.firstOrNull() ?: ""] = enabled
                } else {
                    slowPolicy[category.id] = enabled
                }
                allSlowEnabled = slowPolicy.values.all{ it }
            }
        }
    }

    /**
     * Holds the place and the result of the lookup in fields between isAllowed and the visit call.
     * Because of that shared state, isAllowed is synchronized.
     */
    inner class FilterVisitor(private val slowPolicy: MutableMap<String, Boolean>,
                              private val fastPolicy: MutableMap<String, Boolean>) : ExplorationModeVisitor {

        private var currentPlace: Place? = null
        private var currentValue = true

        @Synchronized
        fun isAllowed(placeVoiceAnnouncement: PlaceVoiceAnnouncement, announcementContext: AnnouncementContext?): Boolean {

            if (announcementContext == null) {
                return true
            }

            // The result starts false. If the mode calls no visit method during accept, the
            // announcement is therefore filtered out.
            currentValue = false
            currentPlace = placeVoiceAnnouncement.place

            // The mode chooses which visit method runs, and that choice picks the fast or slow
            // map. The result is read from currentValue after accept returns.
            announcementContext.explorationMode.accept(this)

            return currentValue
        }


        /**
         * The lookup key is the place's last tag, or generalCategory if there are no tags. For
         * example, tags ["shop", "bakery"] give "bakery". If fastPolicy has no "bakery" entry, the
         * first CustomCategory whose tags contain "bakery" is used through its id. If neither is
         * found, the result is false, so the announcement is dropped.
         */
        override fun visitHighSpeed(explorationMode: ExplorationMode) {
            val place = currentPlace ?: return
            val lastTag = (place.tags?.lastOrNull()) ?: place.generalCategory
            place.tags?.lastOrNull()?.let { it -> Timber.d(it) }
            val policyResponse = fastPolicy[lastTag]
            var found = policyResponse

            // If empty, is is possible from a custom category, so check these too.
            if (policyResponse == null) {
                val customCategory = categories.firstOrNull { it is CustomCategory
                    && it.optionalFilters?.tags?.contains(lastTag) ?: false
                }
                found = if (customCategory != null) fastPolicy[customCategory.id] else null
            }

            currentValue = found ?: false

        }

        /**
         * Stationary at high speed still uses fastPolicy, with the same last-tag and
         * custom-category lookup as visitHighSpeed.
         */
        override fun visitHighSpeedStationary(explorationMode: ExplorationMode) {
            val place = currentPlace ?: return
            val lastTag = (place.tags?.lastOrNull()) ?: place.generalCategory
            place.tags?.lastOrNull()?.let { it -> Timber.d(it) }
            val policyResponse = fastPolicy[lastTag]
            var found = policyResponse

            // If empty, is is possible from a custom category, so check these too.
            if (policyResponse == null) {
                val customCategory = categories.firstOrNull { it is CustomCategory
                        && it.optionalFilters?.tags?.contains(lastTag) ?: false
                }
                found = if (customCategory != null) fastPolicy[customCategory.id] else null
            }

            currentValue = found ?: false

        }

        /**
         * Low speed switches to slowPolicy. The key and the fallback are the same as in the fast
         * lookups, and a category with no entry is silenced.
         */
        override fun visitLowSpeed(explorationMode: ExplorationMode) {
            val place = currentPlace ?: return
            val lastTag = (place.tags?.lastOrNull()) ?: place.generalCategory
            place.tags?.lastOrNull()?.let { it -> Timber.d(it) }
            val policyResponse = slowPolicy[lastTag]
            var found = policyResponse

            // If empty, is is possible from a custom category, so check these too.
            if (policyResponse == null) {
                val customCategory = categories.firstOrNull { it is CustomCategory
                        && it.optionalFilters?.tags?.contains(lastTag) ?: false
                }
                found = if (customCategory != null) slowPolicy[customCategory.id] else null
            }

            currentValue = found ?: false

        }

        /**
         * Stationary at low speed also uses slowPolicy.
         */
        override fun visitLowSpeedStationary(explorationMode: ExplorationMode) {
            val place = currentPlace ?: return
            val lastTag = (place.tags?.lastOrNull()) ?: place.generalCategory
            place.tags?.lastOrNull()?.let { it -> Timber.d(it) }
            val policyResponse = slowPolicy[lastTag]
            var found = policyResponse

            // If empty, is is possible from a custom category, so check these too.
            if (policyResponse == null) {
                val customCategory = categories.firstOrNull { it is CustomCategory
                        && it.optionalFilters?.tags?.contains(lastTag) ?: false
                }
                found = if (customCategory != null) slowPolicy[customCategory.id] else null
            }

            currentValue = found ?: false

        }

        /**
         * The static mode is treated like slow movement and reads slowPolicy. An unmatched tag
         * again gives false.
         */
        override fun visitStatic(explorationMode: ExplorationMode) {
            val place = currentPlace ?: return
            val lastTag = (place.tags?.lastOrNull()) ?: place.generalCategory
            place.tags?.lastOrNull()?.let { it -> Timber.d(it) }
            val policyResponse = slowPolicy[lastTag]
            var found = policyResponse

            // If empty, is is possible from a custom category, so check these too.
            if (policyResponse == null) {
                val customCategory = categories.firstOrNull { it is CustomCategory
                        && it.optionalFilters?.tags?.contains(lastTag) ?: false
                }
                found = if (customCategory != null) slowPolicy[customCategory.id] else null
            }

            currentValue = found ?: false

        }
    }
}
