/*
 * Reacts to Firebase value changes on one assistance room by mapping each snapshot to an
 * AssistanceRoom, copying it onto the fragment and letting its status pick the next step. A ready
 * room detaches this listener, hides the waiting layout, starts the Twilio connection, announces
 * the agent and begins saving location. A completed or rejected room ends the connection with a
 * message. Cancellation only detaches the listener.
 */
package com.soldelio.ui

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.soldelio.R
import com.soldelio.data.AssistanceRoom
import com.soldelio.lib.parsing.LzObjectMapper
import timber.log.Timber

class AssistanceRoomListener(
    private val fragment: RemoteAssistanceFragment,
    assistanceRoomId: String,
    val mainView: View,
    val context: Context
) :
    ValueEventListener {

    private val assistanceRoomId: String = assistanceRoomId

    override fun onCancelled(error: DatabaseError) {
        fragment.removeFirebaseListener(this.assistanceRoomId)
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // Snapshots that are not a map, or that fail to convert, are ignored without touching the
        // fragment's state.
        val map = dataSnapshot.value as? Map<*, *> ?: return
        val aRoom =
            LzObjectMapper.getInstance().convertValue(map, AssistanceRoom::class.java) ?: return
        fragment.assistanceRoom = aRoom
        fragment.callStatus = aRoom.status
        // The flags are checked in the order ready, completed, rejected, and only the first true
        // one acts.
        if (aRoom.isReady) {
            // remove the listener, we no longer need it & manage the connection
            fragment.removeFirebaseListener(this.assistanceRoomId)
            Timber.d("assistanceLog room ready: " + aRoom.room_name)
            val assistanceWaitingLayout =
                mainView.findViewById<ConstraintLayout>(R.id.assistance_waiting)
            assistanceWaitingLayout.visibility = View.GONE
            // A missing token is passed on as a fixed placeholder string rather than null.
            fragment.manageTwilioConnection(
                context,
                mainView,
                aRoom.room_name,
                aRoom.token ?: "invalid_token"
            )
            val aTTS = fragment.lzActivity?.lzApplication?.appTTS
            aTTS?.speakMe(fragment.requireContext().resources.getString(R.string.agent_connected))
            // Location saving starts only once the room is ready, keyed by the same room id as
            // this listener.
            fragment.locationSaverHandler.initSaveLocation(this.assistanceRoomId)
        } else if (aRoom.isCompleted) {
            Timber.d("assistanceLog room completed: " + aRoom.room_name)
            // Make sure we disconnect
            fragment.terminateRoomConnection(fragment.callEndedMessage)
        } else if (aRoom.isRejected) {
            Timber.d("assistanceLog room rejected: " + aRoom.room_name)
            // Make sure we disconnect
            val message =
                fragment.requireContext().resources.getString(R.string.remote_agent_finished_connection)
            fragment.terminateRoomConnection(message)
        } else {
            Timber.d("no room")
        }
    }

}
