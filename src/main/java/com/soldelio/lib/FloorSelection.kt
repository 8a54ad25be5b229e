/*
 * Either every floor at once, or one floor picked by place and id.
 */
package com.soldelio.lib

sealed class FloorSelection {
    object All:FloorSelection()
    data class Single(val institutionId:String? = null,
                      val placeId:String,
                      val id:String):FloorSelection()
}
