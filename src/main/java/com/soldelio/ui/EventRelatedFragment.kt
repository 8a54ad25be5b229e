/*
 * Lets a fragment expose the id of the event it shows, or null.
 */
package com.soldelio.ui

interface EventRelatedFragment {
    val eventId: String?
}
