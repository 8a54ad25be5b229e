/*
 * Defines three fixed special categories, each supplying a name string, icon, string id, optional
 * event string resource and priority.
 */
package com.soldelio.data.place

import com.soldelio.R

enum class SpecialCategory(
    override val nameResId: Int,
    override val imageResource: Int,
    override val id: String,
    override val firebaseEventResId: Int?,
    override val priority: Int
) : StaticCategory {
    RecentlyAnnounced(
        R.string.recently_announced,
        R.drawable.ic_anunciados_recientemente,
        "recently_announced",
        R.string.firebase_event_recently_announced,
        0
    ),

    /**
     * Event and AccessiblePlace carry null for firebaseEventResId, so readers of that property
     * must handle null.
     */
    Event(
        R.string.events,
        R.drawable.ic_eventos,
        "event",
        null,
        1
    ),
    AccessiblePlace(
        R.string.accessible_locations,
        R.drawable.ic_lugares_accesibles,
        "accessible_places",
        null,
        2
    );
}
