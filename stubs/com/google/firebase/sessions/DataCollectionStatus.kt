// Stand-in for Firebase Sessions' DataCollectionStatus: which SDKs collect data, and the sampling rate of sessions.
package com.google.firebase.sessions

internal enum class DataCollectionState {
    COLLECTION_SDK_NOT_INSTALLED,
    COLLECTION_ENABLED,
    COLLECTION_DISABLED,
}

internal data class DataCollectionStatus(
    val performance: DataCollectionState = DataCollectionState.COLLECTION_SDK_NOT_INSTALLED,
    val crashlytics: DataCollectionState = DataCollectionState.COLLECTION_SDK_NOT_INSTALLED,
    val sessionSamplingRate: Double = 1.0,
)
