/*
 * Translates maneuver names from routing steps into drawable ids for instruction icons. The table
 * is built once per instance. Lookups never fail, because null or unknown names fall back to the
 * continue-straight arrow.
 */
package com.soldelio.ui.routing

import com.soldelio.R

class ManeuverMapper {
    val map: Map<String, Int>

    init {
        // Several names share an icon: both u-turns use the downward arrow, and straight, ferry
        // and ferry-train all use the continue-straight arrow.
        map = mapOf(
                "turn-slight-left" to R.drawable.direction_turn_slight_left,
                "turn-sharp-left" to R.drawable.direction_turn_sharp_left,
                "uturn-left" to R.drawable.arrow_downward,
                "turn-left" to R.drawable.direction_turn_left,
                "turn-slight-right" to R.drawable.direction_turn_slight_right,
                "turn-sharp-right" to R.drawable.direction_turn_sharp_right,
                "uturn-right" to R.drawable.arrow_downward,
                "turn-right" to R.drawable.direction_turn_right,
                "straight" to R.drawable.direction_continue_straight,
                "ramp-left" to R.drawable.direction_on_ramp_left ,
                "ramp-right" to R.drawable.direction_on_ramp_right,
                "merge" to R.drawable.direction_merge_right,
                "fork-left" to R.drawable.direction_fork_left,
                "fork-right" to R.drawable.direction_fork_right,
                "ferry" to R.drawable.direction_continue_straight,
                "ferry-train" to R.drawable.direction_continue_straight,
                "roundabout-left" to R.drawable.direction_roundabout_left,
                "roundabout-right" to R.drawable.direction_roundabout_right,
                "arrive" to R.drawable.direction_arrive_straight)
    }

    /**
     * For example, "merge" yields direction_merge_right, while null or an unlisted name such as
     * "keep-left" yields direction_continue_straight.
     */
    fun getResource(maneuver: String?): Int = map[maneuver] ?: R.drawable.direction_continue_straight
}
