/*
 * Minimal shape shared by exploration entries: an id and a priority.
 */
package com.soldelio.data.place

interface ExplorationItem {
    val priority: Int
    val id: String
}
