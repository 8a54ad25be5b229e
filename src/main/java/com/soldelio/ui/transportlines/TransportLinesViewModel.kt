/*
 * Holds the state for a screen that lists transport vehicles and static schedules for one selected
 * stop. It fetches them through ConnectionsManager.enqueueWithRetry and exposes the results as
 * LiveData plus plain mutable lists. Setting currentStopId wipes every cached list, and
 * updateTransportVehicles then refills the raw vehicles, schedules and allLines before raising the
 * update flag, which observers reset through postUpdated. A CountDownTimer publishes its remaining
 * time each second and restarts itself when it finishes. Line filtering copies the vehicles and
 * schedules whose line appears in filteredLines.
 */
package com.soldelio.ui.transportlines

import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.soldelio.data.place.PlaceItem
import com.soldelio.data.transport.StaticSchedule
import com.soldelio.data.transport.TransportVehicle
import com.soldelio.data.transport.VehiclesWithSchedulesResponse
import com.soldelio.lib.MyConnectionCallback
import com.soldelio.lib.safeLet
import com.soldelio.network.ConnectionsManager
import com.soldelio.network.LzFirebaseApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import retrofit2.Call
import retrofit2.Response
import timber.log.Timber

class TransportLinesViewModel : ViewModel() {

    /**
     * The setter clears all cached lists on every assignment, even when the same id is assigned
     * again.
     */
    var currentStopId: String? = null
        set(value) {
            field = value
            onCurrentStopChange()
        }

    var currentStaticSchedule: StaticSchedule? = null

    private var viewModelJob = SupervisorJob()
    private val uiScope = CoroutineScope(Dispatchers.Main + viewModelJob)

    /**
     * Distinct line names taken from the static schedules. An empty list marks the first load
     * since the stop changed.
     */
    var allLines: MutableList<String> = mutableListOf()
    /**
     * The selected lines. When this is empty, both filter methods produce empty lists.
     */
    val filteredLines = mutableListOf<String>()

    /**
     * True means fresh data is ready. Observers reset it to false through postUpdated.
     */
    private val _updateUi = MutableLiveData(false)
    val shouldUpdateValue: LiveData<Boolean> = _updateUi

    private val _vehicles = mutableListOf<TransportVehicle>()
    /**
     * applyFilter mutates this list in place, but filterLines assigns a new list object, so
     * references taken earlier keep the old contents.
     */
    var filteredVehicles = mutableListOf<TransportVehicle>()

    private val _staticSchedules = mutableListOf<StaticSchedule>()
    var filteredStaticSchedules = mutableListOf<StaticSchedule>()

    private val _actualTransportVehicleLiveData = MutableLiveData<TransportVehicle?>(null)
    val currentTransportVehicleLiveData: LiveData<TransportVehicle?>
        get() = _actualTransportVehicleLiveData

    private val _incomingStops = MutableLiveData<List<PlaceItem>>()
    val incomingStopsAsLiveData: LiveData<List<PlaceItem>>
        get() = _incomingStops

    private val _isLoading = MutableLiveData<Boolean>()
    val getIsLoading: LiveData<Boolean>
        get() = _isLoading

    /**
     * Refresh period of 25000 ms. With the 1000 ms tick interval, that gives about 25 ticks per
     * cycle.
     */
    val defaultRefreshTime = 25000L
    private var countDownRefresher: CountDownTimer? = null
    private val _timeLeftInMilliseconds = MutableLiveData(defaultRefreshTime)
    val timeLeftInMillisecond: LiveData<Long> = _timeLeftInMilliseconds
    private val _isRunningTimer = MutableLiveData(false)
    val isRunningTimer: LiveData<Boolean> = _isRunningTimer

    init {
        Timber.i("TransportLinesViewModel created")
    }

    /**
     * Only the lists are cleared. The LiveData values and the timer keep their state.
     */
    private fun onCurrentStopChange() {
        allLines.clear()
        filteredLines.clear()
        filteredVehicles.clear()
        filteredStaticSchedules.clear()
        _vehicles.clear()
        _staticSchedules.clear()
    }

    /**
     * postValue(false) is applied asynchronously, so restart=true is passed to get past the
     * running check in startCountDown.
     */
    internal fun restartCountDown() {
        Timber.d("Restarting count down")
        _isRunningTimer.postValue(false)
        countDownRefresher?.cancel()
        _timeLeftInMilliseconds.value = defaultRefreshTime
        startCountDown(true)
    }

    // restart starts a new count down even if one is already running
    private fun startCountDown(restart : Boolean = false) {
        // A null flag counts as running. Only an explicit false lets a non-restart call start a
        // timer.
        if (_isRunningTimer.value != false && !restart){
            Timber.w("Count down is already running")
            return
        }
        Timber.d("Starting a new count down")
        _isRunningTimer.postValue(true)
        countDownRefresher?.cancel()
        // The duration is the last published remaining time. A start after ticks stopped at 7000
        // would run for 7 s, while restartCountDown first resets it to the full 25000.
        countDownRefresher = object : CountDownTimer(
            _timeLeftInMilliseconds.value
                ?: defaultRefreshTime, 1000L
        ) {

            override fun onFinish() {
                Timber.d("Finished countdown")
                // The flag is cleared before restarting, so the timer loops every 25 s until it is
                // cancelled.
                _isRunningTimer.value = false
                restartCountDown()
            }

            override fun onTick(millisRemaining: Long) {
                // Posts values counting down from about 25000 in steps of about 1000.
                _timeLeftInMilliseconds.postValue(millisRemaining)
            }
        }.also {
            it.start()
        }
    }

    /**
     * Example: with filteredLines ["4"] and vehicles on routes "4" and "7", only the route "4"
     * vehicle is kept. Nothing is posted, so callers must signal the UI themselves.
     */
    fun applyFilter() {
        filteredVehicles.clear()
        filteredVehicles.addAll(_vehicles.filter { filteredLines.contains(it.route) })

        filteredStaticSchedules.clear()
        filteredStaticSchedules.addAll(_staticSchedules.filter { filteredLines.contains(it.line) })
    }

    /**
     * Same filtering as applyFilter, but it replaces the list objects and posts true to the update
     * flag.
     */
    fun filterLines() {
        filteredStaticSchedules = this._staticSchedules
            .filter { filteredLines.contains(it.line) }.toMutableList()
        filteredVehicles = this._vehicles
            .filter { filteredLines.contains(it.route) }.toMutableList()

        _updateUi.postValue(true)
    }

    fun forceUpdateUI() {
        _updateUi.postValue(true)
    }

    /**
     * Cancelling the job stops any coroutines started in uiScope.
     */
    override fun onCleared() {
        super.onCleared()
        viewModelJob.cancel()
        Timber.i("TransportLinesViewModel cleared")
    }

    /**
     * Return the raw, unfiltered lists as read-only views.
     */
    fun get_vehicles(): List<TransportVehicle> = _vehicles
    fun get_staticSchedules(): List<StaticSchedule> = _staticSchedules
    fun postUpdated() = _updateUi.postValue(false)

    /**
     * Uses setValue, so it must run on the main thread. allLines and the filtered lists are left
     * as they are.
     */
    fun prepareVariablesToGC() {
        Timber.i("Setting variables to null")
        viewModelJob.cancel()
        _vehicles.clear()
        _staticSchedules.clear()
        _actualTransportVehicleLiveData.value = null
        _incomingStops.value = emptyList()
        _isLoading.value = false
        countDownRefresher?.cancel()
        _isRunningTimer.value = false
        _timeLeftInMilliseconds.value = defaultRefreshTime
    }

    fun setCurrentTransportVehicleLiveData(transportVehicle: TransportVehicle) {
        Timber.d("Update current vehicle")
        _actualTransportVehicleLiveData.value = transportVehicle
    }

    /**
     * The request is made only when both a current vehicle and a stop id are available. The
     * loading flag is posted true before that check.
     */
    fun updateIncomingStops(
        connectionsManager : ConnectionsManager?,
        api: LzFirebaseApi,
    ) {
        Timber.d("Fetching firebase api for incoming stops")
        _isLoading.postValue(true)
        safeLet(_actualTransportVehicleLiveData.value, currentStopId)
        { targetVehicle, stop ->

            Timber.d("Target vehicle : $targetVehicle")
            connectionsManager?.enqueueWithRetry(
                api.getStopsForVehicle(
                    targetVehicle.vehicleId,
                    stop),
                object : MyConnectionCallback<List<PlaceItem>>(){
                    override fun onNotSuccess(call: Call<List<PlaceItem>>) {
                        _isLoading.postValue(false)
                        Timber.e("Incoming stops request failed")
                    }
                    override fun onSuccess(
                        call: Call<List<PlaceItem>>,
                        response: Response<List<PlaceItem>>,
                    ) {
                        _isLoading.postValue(false)
                        // The body may be null and is posted unchanged.
                        _incomingStops.postValue(response.body())
                        Timber.i("Incoming stops request success")
                    }
                }
            )

        }
    }

    fun updateTransportVehicles(
        connection : ConnectionsManager?,
        api: LzFirebaseApi,
        force: Boolean = false
    ) {
        // While the countdown flag is not false, unforced calls return without fetching, so
        // refreshes during a running countdown need force.
        if (_isRunningTimer.value != false && !force){
            return
        }
        Timber.d("Fetching firebase api for transport vehicles")
        _isLoading.postValue(true)
        currentStopId?.let{ it ->

            Timber.d("Target stop id: $it")
            connection?.enqueueWithRetry(
                api.getVehiclesWithSchedules(it),
                object : MyConnectionCallback<VehiclesWithSchedulesResponse>(){

                    override fun onSuccess(
                        call: Call<VehiclesWithSchedulesResponse>,
                        response: Response<VehiclesWithSchedulesResponse>,
                    ) {
                        _isLoading.postValue(false)

                        Timber.i("Transport vehicles request success")

                        // A null body skips every list update, but the timer handling below still
                        // runs.
                        response.body()?.let {
                                //1) When the response arrives, update the vehicle list

                                it.realtimeSchedules?.let { vehiclesList ->
                                    _vehicles.clear()
                                    _vehicles.addAll(vehiclesList)

                                    //2) When response, update current vehicle onUI
                                    _actualTransportVehicleLiveData.value?.let {
                                            currentVehicle ->
                                        vehiclesList.forEach {
                                            if (it.vehicleId == currentVehicle.vehicleId) {
                                                setCurrentTransportVehicleLiveData(it)
                                            }
                                        }
                                    }

                                    // On the first load every vehicle is shown. On later loads the
                                    // filtered list keeps its previous subset until applyFilter or
                                    // filterLines runs.
                                    if (allLines.isEmpty()) {
                                        filteredVehicles.clear()
                                        filteredVehicles.addAll(_vehicles)
                                    }
                                }

                                it.schedulesList?.let { staticSchedulesList ->
                                    _staticSchedules.clear()
                                    _staticSchedules.addAll(staticSchedulesList)
                                    // Example: with allLines empty and schedules on lines A, B, A,
                                    // the first pass adds A and copies all three schedules into
                                    // filteredStaticSchedules. Later passes see a non-empty
                                    // allLines and only add B, giving [A, B].
                                    staticSchedulesList.forEach { staticSchedule ->
                                        if (allLines.isEmpty()) {
                                            if (!allLines.contains(staticSchedule.line)) {
                                                allLines.add(staticSchedule.line)
                                            }
                                            filteredStaticSchedules.addAll(_staticSchedules)
                                        } else if (!allLines.contains(staticSchedule.line)) {
                                            allLines.add(staticSchedule.line)
                                        }
                                    }
                                }
                                // Set synchronously with setValue, unlike the postValue calls
                                // around it.
                                _updateUi.value = true
                            }
                        // A forced fetch restarts a full 25 s cycle. An unforced fetch starts a
                        // countdown only if none is flagged as running.
                        if (force) {
                            _isRunningTimer.postValue(false)
                            restartCountDown()
                        }else{
                            startCountDown()
                        }
                    }

                    override fun onNotSuccess(call: Call<VehiclesWithSchedulesResponse>) {
                        _isLoading.postValue(false)
                        Timber.e("Transport vehicles request failed")
                        // Failures get the same timer handling as successes, so the refresh cycle
                        // keeps going after an error.
                        if (force) {
                            _isRunningTimer.postValue(false)
                            restartCountDown()
                        }else{
                            startCountDown()
                        }
                    }
                }
            )
        }
    }
}
