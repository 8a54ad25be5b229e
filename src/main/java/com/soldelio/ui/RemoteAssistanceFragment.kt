/*
 * Runs a remote-assistance video call as a fragment: it reads its launch arguments, checks camera
 * and audio permissions, plays a repeating welcome sound and asks the backend for an assistance
 * room. Once a room id arrives, a Firebase listener on that room's node takes over, and
 * manageTwilioConnection creates local tracks and joins the Twilio room. Room and participant
 * callbacks attach video sinks, start the call timer, and route every way the call can end into
 * terminateRoomConnection. That method logs call statistics once, guarded by stillConnected, and
 * releases resources. onDestroy then deletes the backend room, removes the Firebase listener and
 * stops location logging.
 */
package com.soldelio.ui

import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Chronometer
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.R
import com.soldelio.data.AssistanceRoom
import com.soldelio.data.LzAssistanceRoomResponse
import com.soldelio.data.web.DataCreator
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.LzFirebaseApiBuilder
import com.soldelio.lib.MultipleLocationProvider
import com.soldelio.lib.MyConnectionCallback
import com.soldelio.lib.safeLet
import com.twilio.video.CameraCapturer
import com.twilio.video.ConnectOptions
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteDataTrack
import com.twilio.video.RemoteDataTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.Room
import com.twilio.video.Track
import com.twilio.video.TwilioException
import com.twilio.video.Video
import com.twilio.video.VideoView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.operators.observable.ObservableInterval
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Response
import timber.log.Timber

/**
 * Launch it with arguments built by makeArguments, because onCreate pops the fragment when no
 * String capability is present.
 */
class RemoteAssistanceFragment : BaseLzFragment() {
    /*
       This is the fragment for a remote assistance video call
       Conducts several actions
       - generates access token
       - displays preview
       - manages roomListener
       - manages both local and remote participant video track.
       Manage the remote assistance to a point of interest for a selected language
     */

    // Tracks where the call was started from

    enum class CallProvenance {
        /**
         * Records which screen opened the call; the value travels through the arguments Bundle as
         * its toString text.
         */
        FROM_PLACE, FROM_EVENT, FROM_ANYWHERE;

        /**
         * Gives the strings stored under ARG_PROVENANCE; setupAndLogRemoteAssistanceCall compares
         * provenance against "fromAnywhere", so changing these strings changes the statistics
         * branch.
         */
        override fun toString(): String {
            return when (this) {
                FROM_EVENT -> "fromEvent"
                FROM_PLACE -> "fromPlace"
                FROM_ANYWHERE -> "fromAnywhere"
            }
        }
    }

    /**
     * Set outside this file; onDestroy uses its room_name to delete the backend room and detach
     * the Firebase listener.
     */
    internal var assistanceRoom: AssistanceRoom? = null     // reference to Twilio room
    /**
     * Kept so the listener registered in manageLzAssistanceRoom can be removed later by
     * removeFirebaseListener.
     */
    private var assistanceRoomListener: ValueEventListener? = null
    private var selectedLanguage: String? = null
    private var dataCreator: DataCreator? = null
    /**
     * Starts true and turns false on the first terminateRoomConnection, so the statistics,
     * release, toast and disconnect happen at most once.
     */
    private var stillConnected = true // tag indicating whether it's stable connected to room
    private var myRoom: Room? = null  // reference to local room
    private var localVideoTrack: LocalVideoTrack? = null
    private var localAudioTrack: LocalAudioTrack? = null
    private var disposableRing: Disposable? = null
    /**
     * Shared database handle; the same node path "assistanceRoom/<id>" is used both to add and to
     * remove the listener.
     */
    private val firebaseRef: FirebaseDatabase = FirebaseDatabase.getInstance()

    // Locations logging process
    internal val locationSaverHandler = RemoteLocationLogging()

    // stats gathering
    private var callResponseTime: Date? = null

    /**
     * Stays "waiting" until onCreate copies the argument; the code branches only on "audio",
     * "audioDev", "signs" and "signsDev".
     */
    private var capability = "waiting"
    /**
     * Lazy getString needs an attached fragment the first time it is read.
     */
    internal val callEndedMessage by lazy {getString(R.string.videocall_finished)}
    /**
     * Never assigned in this class; whatever value it holds when the call ends goes to the logging
     * helper.
     */
    internal var callStatus = ""
    private var provenance = ""

    /**
     * Set when the fragment instance is created, so it is the baseline for responseTime when stats
     * are computed.
     */
    private val timeConnection: Date = Date()

    /**
     * Joins the named Twilio room with the local audio and video tracks, and hands Twilio the
     * roomListener callbacks.
     */
    private fun connectToRoom(roomName: String, accessToken: String) {
        // video, audio local tracks have been already set up
        arrayOf<Track?>(localAudioTrack, localVideoTrack)
            .takeIf { it.contains(null) }?.let {
                // This return exits connectToRoom, not just the lambda, so no connection is
                // attempted while either local track is still null.
                return
            }
        val connectOptions = ConnectOptions.Builder(accessToken)
            .roomName(roomName)
            .audioTracks(listOf(localAudioTrack))
            .videoTracks(listOf(localVideoTrack))
            .build()

        // enter remote room
        context?.let {
            // The Room reference is kept so terminateRoomConnection can disconnect it; without a
            // context no connection is made.
            myRoom = Video.connect(it, connectOptions, roomListener())
        }
    }

    /**
     * Stops at the first permission that is not granted; an empty array counts as all granted.
     */
    private fun hasPermissions(context: Context, permissions: Array<String>): Boolean {
        permissions.forEach { p ->
            val res = ContextCompat.checkSelfPermission(context, p)
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Signs mode uses the back camera and shows the remote video, whereas audio mode shows the
     * local preview.
     */
    private fun isSignsAssistance(): Boolean {
        return capability == "signs" ||
                capability == "signsDev"
    }

    /**
     * Starts the call setup: a repeating welcome sound plays while the access-token request runs,
     * and a successful response registers the Firebase room listener. Nothing happens when
     * dataCreator is null.
     */
    private fun manageLzAssistanceRoom(
        fragment: BaseLzFragment,
        context: Context,
        mainView: View
    ) {
        dataCreator?.let { dataCreator ->
            val api = LzFirebaseApiBuilder(context).build()
            // The welcome sound is played as a raw resource.
            var welcomeAudio = R.raw.digi_welcome
            // Emits at once and then every 2 seconds on the main thread, so the sound restarts
            // every 2 s until disposableRing is disposed in manageTwilioConnection or onDestroy.
            disposableRing = ObservableInterval(0, 2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe {
                    // The fragment's context is checked on every tick, so ticks after detachment
                    // play nothing.
                    this@RemoteAssistanceFragment.context?.let {
                        // A new player is created on each tick and frees itself when playback
                        // completes.
                        val mediaPlayer = MediaPlayer.create(it, welcomeAudio)
                        mediaPlayer.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build())
                        mediaPlayer?.setOnCompletionListener { player -> player.release() }
                        mediaPlayer?.start()
                    }
                }

            // The token request carries the capability as a one-element list, plus the event,
            // place and selected language.
            fragment.connectionsManager?.enqueue(
                api.twilioAccessToken(
                    listOf(capability),
                    dataCreator.eventId,
                    dataCreator.placeId, selectedLanguage
                ),
                object : MyConnectionCallback<LzAssistanceRoomResponse>() {
                    override fun onFailure(call: Call<LzAssistanceRoomResponse>, t: Throwable) {
                        super.onFailure(call, t)
                        // On failure only a log line is written; the ring keeps playing and no
                        // room is joined.
                        Timber.i("assistanceLog access token not received")
                    }

                    override fun onSuccess(
                        call: Call<LzAssistanceRoomResponse>,
                        response: Response<LzAssistanceRoomResponse>
                    ) {
                        super.onSuccess(call, response)
                        // A response without an assistanceRoom is ignored.
                        response.body()?.assistanceRoom?.let { assistanceRoom ->
                            Timber.i("assistanceLog room id: $assistanceRoom")
                            // listen to the assistance room node in firebase
                            val listener = AssistanceRoomListener(this@RemoteAssistanceFragment, assistanceRoom, mainView, context)
                            // The listener receives this fragment and the main view, so it can
                            // drive the next step of the call from room-node updates.
                            firebaseRef.getReference("assistanceRoom/${assistanceRoom}")?.addValueEventListener(listener)
                            // Stored only after registration, so removeFirebaseListener has
                            // something to detach.
                            assistanceRoomListener = listener
                        }
                    }
                }
            )
        }
    }

    /**
     * Shows the setup layout, creates the local tracks for the capability, stops the ring and then
     * joins the room; the tracks must exist before connectToRoom or it returns early.
     */
    internal fun manageTwilioConnection(
        context: Context, mainView: View,
        roomName: String, accessToken: String
    ) {
        mainView.findViewById<ConstraintLayout>(R.id.assistance_setup).visibility = View.VISIBLE
        // The audio track is created enabled for every capability.
        localAudioTrack = LocalAudioTrack.create(context, true)
        when {
            // Audio mode: the front camera feeds a local preview in video_view.
            capability == "audio" || capability == "audioDev" -> {
                val cameraEnum: tvi.webrtc.Camera1Enumerator = tvi.webrtc.Camera1Enumerator()
                // Picks the first device name that the enumerator reports as front-facing.
                val frontCameraId: String? = cameraEnum.deviceNames.firstOrNull {cameraEnum.isFrontFacing(it)==true }

                // Needs a front-facing camera, since the !! throws NullPointerException when none
                // was found.
                localVideoTrack = LocalVideoTrack.create(context, true,CameraCapturer(context, frontCameraId!!))
                val videoView: VideoView = mainView.findViewById(R.id.video_view)
                localVideoTrack?.addSink(videoView)
            }
            // Signs mode: the back camera is captured with no local sink; video_view is kept for
            // the remote track.
            capability == "signs" || capability == "signsDev" -> {
                val cameraEnum: tvi.webrtc.Camera1Enumerator =
                    tvi.webrtc.Camera1Enumerator()
                val backCameraId: String? = cameraEnum.deviceNames.firstOrNull { cameraEnum.isBackFacing(it) }
                // Needs a back-facing camera, for the same !! reason as the front camera above.
                localVideoTrack = LocalVideoTrack.create(context, true,CameraCapturer(context, backCameraId!!))
            }
        }
        // The ring stops before joining, so it plays only while waiting for the room.
        disposableRing?.dispose()
        // If the capability matched neither branch, localVideoTrack keeps its previous value, null
        // on a first call, and connectToRoom does nothing.
        connectToRoom(roomName, accessToken)
    }

    /**
     * Frees the local tracks; it is called only from terminateRoomConnection.
     */
    private fun releaseTwilioResources() {
        localAudioTrack?.release()
        localVideoTrack?.release()
    }

    /**
     * Builds a fresh listener for each participant; only onVideoTrackSubscribed does anything.
     */
    private fun remoteParticipantListener() : RemoteParticipant.Listener {
        return object : RemoteParticipant.Listener{

            override fun onAudioTrackDisabled(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication
            ) {
            }

            override fun onAudioTrackEnabled(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication
            ) {
            }

            override fun onAudioTrackPublished(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication
            ) {
            }

            override fun onAudioTrackSubscribed(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication,
                remoteAudioTrack: RemoteAudioTrack
            ) {
            }

            override fun onAudioTrackSubscriptionFailed(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication,
                twilioException: TwilioException
            ) {
            }

            override fun onAudioTrackUnpublished(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication
            ) {
            }

            override fun onAudioTrackUnsubscribed(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication,
                remoteAudioTrack: RemoteAudioTrack
            ) {
            }

            override fun onDataTrackPublished(
                remoteParticipant: RemoteParticipant,
                remoteDataTrackPublication: RemoteDataTrackPublication
            ) {
            }

            override fun onDataTrackSubscribed(
                remoteParticipant: RemoteParticipant,
                remoteDataTrackPublication: RemoteDataTrackPublication,
                remoteDataTrack: RemoteDataTrack
            ) {
            }

            override fun onDataTrackSubscriptionFailed(
                remoteParticipant: RemoteParticipant,
                remoteDataTrackPublication: RemoteDataTrackPublication,
                twilioException: TwilioException
            ) {
            }

            override fun onDataTrackUnpublished(
                remoteParticipant: RemoteParticipant,
                remoteDataTrackPublication: RemoteDataTrackPublication
            ) {
            }

            override fun onDataTrackUnsubscribed(
                remoteParticipant: RemoteParticipant,
                remoteDataTrackPublication: RemoteDataTrackPublication,
                remoteDataTrack: RemoteDataTrack
            ) {
            }

            override fun onVideoTrackDisabled(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication
            ) {
            }

            override fun onVideoTrackEnabled(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication
            ) {
            }

            override fun onVideoTrackPublished(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication
            ) {
            }

            override fun onVideoTrackSubscribed(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication,
                remoteVideoTrack: RemoteVideoTrack
            ) {
                // attaching video track to sink if it's called for signs
                 if(isSignsAssistance()) {
                     // requireView throws if the view has been destroyed by the time the track
                     // arrives.
                     val renderer: VideoView = requireView().findViewById(R.id.video_view)
                     // Mirroring is turned off for the remote video.
                     renderer.setMirror(false)
                     remoteVideoTrack.addSink(renderer)
                 }
            }

            override fun onVideoTrackSubscriptionFailed(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication,
                twilioException: TwilioException
            ) {
            }

            override fun onVideoTrackUnpublished(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication
            ) {
            }

            override fun onVideoTrackUnsubscribed(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication,
                remoteVideoTrack: RemoteVideoTrack
            ) {
            }
        }

    }

    /**
     * The listener field is cleared even when no reference was removed, so a second call is
     * harmless.
     */
    internal fun removeFirebaseListener(roomName: String?) {
        assistanceRoomListener?.let {
            // The path must match the one used in manageLzAssistanceRoom, so it must get the same
            // room id.
            firebaseRef.getReference("assistanceRoom/${roomName}")?.removeEventListener(it)
        }
        assistanceRoomListener = null
    }

    /**
     * Turns room events into UI and statistics updates; both disconnect callbacks end the call
     * through terminateRoomConnection.
     */
    private fun roomListener(): Room.Listener {
        return object : Room.Listener {
            override fun onConnectFailure(room: Room, twilioException: TwilioException) {
                Timber.i("assistanceLog Fallo la conexión")
            }

            /**
             * Covers the case where the other side was already in the room when this device
             * joined.
             */
            override fun onConnected(room: Room) {
                Timber.i("assistanceLog Se conecto a la sala")

                // first remote participant, if any
                room.remoteParticipants.firstOrNull()?.let {
                    // Marks when the other side answered; setupAndLogRemoteAssistanceCall measures
                    // duration and response time from it.
                    callResponseTime = Date()
                    it.setListener(remoteParticipantListener())
                }
            }

            override fun onDisconnected(room: Room, e: TwilioException?) {
                Timber.i("assistanceLog on disconnected")
                // Covers any room disconnect, including the one started by myRoom.disconnect();
                // stillConnected stops the steps from running twice.
                terminateRoomConnection(callEndedMessage)
            }

            /**
             * Covers the other side joining after this device; it resets and starts the on-screen
             * timer from now.
             */
            override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {
                Timber.i("assistanceLog on participant connected")
                // detach the sinks already attached to the participant's video tracks
                if(!isSignsAssistance()) {
                    // Outside signs mode the remote video is not shown, so any sinks already on
                    // its tracks are detached.
                    remoteParticipant.videoTracks.mapNotNull { t -> t.videoTrack }
                        .forEach { track ->
                            track.sinks.forEach { track.removeSink(it) }
                        }
                }
                // Without this listener the remote video would never be attached in signs mode.
                remoteParticipant.setListener(remoteParticipantListener())
                callResponseTime = Date()
                view?.let {
                    it.findViewById<Chronometer>(R.id.assistance_timer)?.let{
                        it.base = SystemClock.elapsedRealtime()
                        it.start()
                    }
                }
            }

            override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {
                Timber.i("assistanceLog Se desconectó un participante")
                // Any participant leaving ends the call for this device too.
                terminateRoomConnection(callEndedMessage)
            }

            override fun onReconnected(room: Room) {
                Timber.i("assistanceLog on reconnected")
            }

            override fun onReconnecting(room: Room, twilioException: TwilioException) {
                Timber.i("assistanceLog on reconnecting")
            }

            override fun onRecordingStarted(room: Room) {
                Timber.i("assistanceLog Empezó la grabacion")
            }

            override fun onRecordingStopped(room: Room) {
                Timber.i("assistanceLog Se detuvo la grabacion")
            }
        }
    }

    /*
     * Generate call statistics data
     * logs data into firebase
     */
    private fun setupAndLogRemoteAssistanceCall() {
        // Returns when there is no dataCreator; the later dataCreator!! relies on this check.
        dataCreator?:return
        var responseTime: Long?
        var duration: Long = 0
        val timeFormat = "yyyy-MM-dd HH:mm"
        val locale = Locale.US
        val timeCall = SimpleDateFormat(timeFormat, locale).format(timeConnection)
        val longDateConnection = timeConnection.time
        val longDateNow = Date().time
        val responseTimeTime = callResponseTime?.time
        // Example: connection 10:00:00, answer 10:00:30, end 10:05:30 gives responseTime 30 and
        // duration 300 seconds, and the wallet is charged 300. The charge applies only to calls
        // opened from anywhere that were answered.
        if (responseTimeTime != null && provenance == CallProvenance.FROM_ANYWHERE.toString()) {
            duration = (longDateNow - responseTimeTime) / 1000
            responseTime = (responseTimeTime - longDateConnection) / 1000
            updateWalletOnCall(duration)
        } else {
            // Unanswered calls, or calls opened from a place or event, log the time since
            // connection as the response time, with duration 0.
            responseTime = (longDateNow - longDateConnection) / 1000
        }

        val location = locationSaverHandler.location
        // With no known location, both coordinates are logged as 0.0.
        val longitude = location?.longitude ?: 0.0
        val latitude = locationSaverHandler.location?.latitude ?: 0.0

        // requireContext throws if the fragment is already detached when stats are logged.
        FirebaseLoggingHelper(requireContext()).logRemoteAssistanceCall(
                callStatus, provenance, duration,
                responseTime!!, timeCall, latitude, longitude, dataCreator!!
            )
    }

    /**
     * Ends the call. The first call logs statistics, frees tracks, stops the timer, shows the
     * message and disconnects; later calls only pop the fragment again.
     */
    internal fun terminateRoomConnection(message: String) {
        if(stillConnected) {
            // before everything we bring the statistics
            setupAndLogRemoteAssistanceCall()

            releaseTwilioResources()
            view?.let {
                it.findViewById<Chronometer>(R.id.assistance_timer)?.stop()
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            // Set before disconnect(), so the onDisconnected callback that follows skips all of
            // these steps.
            stillConnected = false

            myRoom?.disconnect()
        }
        // Runs on every call, not only the first.
        popThis()
    }

    /**
     * Reports the call length in whole seconds, narrowed to Int, under the "call_happened" key;
     * nothing is sent without a context or connectionsManager.
     */
    private fun updateWalletOnCall(duration: Long){
        val dur = duration.toInt()

        val api = context?.let { LzFirebaseApiBuilder(it).build()}
        val call = api?.updateWalletOnCall("call_happened", dur)
        call?.let {
            connectionsManager?.enqueue(call, WalletUpdateCallback())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Called with arguments 0 and false on creation.
        setExplorationFeatures(0, false)

        // Only the capability argument is checked; language and provenance are cast with a
        // non-null as String, so they must be present too.
        if (arguments?.containsKey(ARG_CAPABILITY) == true &&
            arguments?.getSerializable(ARG_CAPABILITY) is String
        ) {
            capability = arguments?.getSerializable(ARG_CAPABILITY) as String
            dataCreator = arguments?.getSerializable(ARG_DATA_CREATOR) as DataCreator?
            selectedLanguage = (arguments?.getSerializable(ARG_LANGUAGE) as String)
            provenance = (arguments?.getSerializable(ARG_PROVENANCE) as String)

        } else ({
            // The lambda in parentheses is invoked at once, so this just calls popThis when the
            // arguments are missing.
            popThis()
        })()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mainView = inflater.inflate(R.layout.fragment_assistance_call, container, false)

        context?.let { context ->
            val activity = activity
            // Without all PERMISSIONS, the room setup waits for a dialog whose positive button
            // requests them with code 101, which onRequestPermissionsResult handles.
            if (!hasPermissions(context, PERMISSIONS) && activity != null) {
                PermissionsAlertDialogFragment.show(childFragmentManager, R.string.info_audio_camera_permissions,
                    object : PermissionAlertListener {
                        override fun onPositiveButton() {
                            requestPermissions(PERMISSIONS, 101)
                        }
                    })
            } else {

                // With permissions already granted, setup starts at once with the new, not yet
                // attached view.
                manageLzAssistanceRoom(this, context, mainView)
            }
        }

        mainView.findViewById<Button>(R.id.assistance_hang_up)
            .setOnClickListener { terminateRoomConnection( callEndedMessage)}

        return mainView
    }

    /**
     * Tears down everything the call created: the backend room, the Firebase listener, location
     * logging, the Twilio connection and the ring.
     */
    override fun onDestroy() {
        super.onDestroy()
        assistanceRoom?.let {room ->
            // delete the Twilio room
            if (room.room_name.isNotEmpty()) {
                context?.let {
                    val api = LzFirebaseApiBuilder(it).build()

                    connectionsManager?.let {
                        it.enqueue(api.twilioDeleteRoom(room.room_name), RoomConnectionCallback())
                    }
                }
            }
            // Remove firebase listener and clean references
            removeFirebaseListener(room.room_name)
            // Cleared so the room is not deleted or unhooked twice.
            assistanceRoom = null
        }

        locationSaverHandler.stopSaveLocation()
        // If the call already ended, this only calls popThis again.
        terminateRoomConnection(callEndedMessage)
        disposableRing?.dispose()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // 101 is the request code used in onCreateView.
        if (requestCode == 101) {
            val permissionNoGranted = ArrayList<String>()
            for (index in permissions.indices) {
                // A result counts as refused if it was denied or if it is not one of PERMISSIONS;
                // an empty result array leaves the list empty and counts as granted.
                if (!PERMISSIONS.contains(permissions[index]) || grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    permissionNoGranted.add(permissions[index])
                }
            }
            if (permissionNoGranted.isEmpty()) {
                Timber.d("assistanceLog Permission granted!")

                // The setup runs with the current view and context through safeLet.
                view .safeLet(context){viewSafe, contextSafe ->
                    manageLzAssistanceRoom(this, contextSafe, viewSafe)
                }
            } else {
                //Permission not granted
                Timber.d("assistanceLog Permission not granted by user")
                // Any refusal closes the fragment without joining a room.
                popThis()
            }

        }
    }

    /**
     * Sets a close icon as the up button and hides the title.
     */
    fun updateActionBar(supportActionBar: ActionBar) {
        Timber.d("updateActionBar")

        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
        supportActionBar.setDisplayHomeAsUpEnabled(true)
        supportActionBar.setDisplayShowHomeEnabled(true)
        supportActionBar.setDisplayShowTitleEnabled(false)
    }

    companion object {
        const val ARG_CAPABILITY = "capability"
        const val ARG_LANGUAGE = "languageID"
        const val ARG_PROVENANCE = "provenance"
        const val ARG_DATA_CREATOR = "dataCreatorID"


        /**
         * Bundles everything onCreate reads back; the provenance is stored as its string form,
         * which matches the later as String cast.
         */
        @Suppress("UNCHECKED_CAST")
        fun makeArguments(
            capability: String, selected_language: String,
            dataCreator: DataCreator, provenance: CallProvenance
        ): Bundle {
            val arguments = Bundle()
            arguments.putSerializable(ARG_CAPABILITY, capability)
            arguments.putSerializable(ARG_LANGUAGE, selected_language)
            arguments.putSerializable(ARG_DATA_CREATOR, dataCreator)
            arguments.putSerializable(ARG_PROVENANCE, provenance.toString())
            return arguments
        }
    }


    /**
     * Samples the device location during the call. initSaveLocation schedules SaveLocationTask,
     * stopSaveLocation unschedules it, and setupAndLogRemoteAssistanceCall reads the location
     * getter.
     */
    internal inner class RemoteLocationLogging{
        /**
         * Read from Remote Config when the fragment is created; the key name gives the unit as
         * milliseconds.
         */
        internal val frequency = FirebaseRemoteConfig.getInstance().getLong("assistance_room_location_frequency_ms")
        private var locationLogger: Runnable? = null
        /**
         * Without a Looper argument, this binds to the looper of the thread that creates the
         * fragment.
         */
        internal val handler = Handler()

        /**
         * Computed on every read from the provider's last location, and null when the fragment has
         * no context.
         */
        val location: Location? get() {
            return context?.let { MultipleLocationProvider.getInstance(it).lastLocation }
        }

        /*
          Manages triggering location saver logging
          Manages handler object
         */

        fun initSaveLocation(assistanceRoomId: String) {
            // Guarded so repeated calls post only one task until stopSaveLocation clears it.
            if (locationLogger == null) {
                val saveLocation = SaveLocationTask(this@RemoteAssistanceFragment, this, assistanceRoomId)
                handler.post(saveLocation)
                locationLogger = saveLocation
            }
        }

        fun stopSaveLocation() {
            locationLogger?.let {
                // Removes any pending posts of the task still queued on this handler.
                handler.removeCallbacks(it)
                locationLogger = null
            }
        }
    }
}
