/*
 * Carries four optional identifiers between Android components: writeToParcel writes them in a
 * fixed order, the Parcel constructor reads them back in that order, and Serializable also allows
 * Java serialization.
 */
package com.soldelio.data.web

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class DataCreator(
        val placeId: String? = null,
        val institutionId: String? = null,
        val eventId: String? = null,
        val userId: String? = null
): Serializable, Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    ) {
    }

    /**
     * The write order must match the reads in the Parcel constructor, or values land in the wrong
     * properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(placeId)
        parcel.writeString(institutionId)
        parcel.writeString(eventId)
        parcel.writeString(userId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DataCreator> {
        override fun createFromParcel(parcel: Parcel): DataCreator {
            return DataCreator(parcel)
        }

        override fun newArray(size: Int): Array<DataCreator?> {
            return arrayOfNulls(size)
        }
    }
}
