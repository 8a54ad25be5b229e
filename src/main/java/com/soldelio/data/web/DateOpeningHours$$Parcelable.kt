/*
 * Carries a DateOpeningHours through a Parcel as one Java-serialized value. No identity collection
 * is used, so every parcel gets its own full copy.
 */
package com.soldelio.data.web

import android.os.Parcel
import android.os.Parcelable
import org.parceler.ParcelWrapper

/**
 * Parceler wrapper for DateOpeningHours; the hours travel Java-serialized, as OpeningHours is Serializable.
 */
class `DateOpeningHours$$Parcelable`(private val hours: DateOpeningHours) : Parcelable, ParcelWrapper<DateOpeningHours> {
    override fun getParcel(): DateOpeningHours = hours

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<`DateOpeningHours$$Parcelable`> {
            // Whatever readSerializable returns is cast back, so a value of another type throws
            // ClassCastException.
            override fun createFromParcel(parcel: Parcel) = `DateOpeningHours$$Parcelable`(parcel.readSerializable() as DateOpeningHours)

            override fun newArray(size: Int) = arrayOfNulls<`DateOpeningHours$$Parcelable`>(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The whole object graph is written in a single value.
        parcel.writeSerializable(hours)
    }

    override fun describeContents() = 0
}
