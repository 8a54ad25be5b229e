package com.soldelio.lib

import org.parceler.Parcel

/**
 * Whether the user moves through a tour manually or is guided by the app.
 */
@Parcel
enum class TourMode {
    /**
     * The user advances through tour points on their own.
     */
    MANUAL,
    GUIDED
}
