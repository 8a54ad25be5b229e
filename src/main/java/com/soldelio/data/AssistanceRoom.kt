/*
 * Models an assistance room whose status string drives four flags, each true for one exact value,
 * so any other status leaves all four false. saveLocation writes the user's location for a room
 * into Firebase Realtime Database.
 */
package com.soldelio.data

import android.location.Location
import com.google.firebase.database.FirebaseDatabase

data class AssistanceRoom(
        val status: String = "",
        val room_name: String = "",
        val selected_capabilities: String = "",
        val taskSid: String = "",
        val token: String? = "",
        val userLocation: String? = ""
) {
  val isWaiting: Boolean
    get() = status == "waiting"

  val isReady: Boolean
    get() = status == "ready"

  val isCompleted: Boolean
    get() = status == "completed"

  val isRejected: Boolean
    get() = status == "rejected"

  companion object {
    private val firebaseRef = FirebaseDatabase.getInstance()

    fun saveLocation(assistanceRoomId: String, location: Location) {
      // Sets the node to the text "latitude,longitude", replacing whatever value was there.
      firebaseRef.getReference("assistanceRoom/$assistanceRoomId/userLocation")
          .setValue("${location.latitude},${location.longitude}")
    }
  }
}
