/*
 * Callback that receives a FloorSelection passed in as the new selection.
 */
package com.soldelio.lib

interface FloorSelectionChangeListener {
        fun onFloorSelectionChange(newFloorSelection: FloorSelection)
}
