/*
 * Carries a DailyOpeningHours through a Parcel as one Java-serialized value. No identity
 * collection is used, so every parcel gets its own full copy.
 */
package com.soldelio.data.web

import android.os.Parcel
import android.os.Parcelable
import org.parceler.ParcelWrapper

/**
 * Parceler wrapper for DailyOpeningHours; the hours travel Java-serialized, as OpeningHours is Serializable.
 */
class `DailyOpeningHours$$Parcelable`(private val hours: DailyOpeningHours) : Parcelable, ParcelWrapper<DailyOpeningHours> {
    override fun getParcel(): DailyOpeningHours = hours

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<`DailyOpeningHours$$Parcelable`> {
            // Whatever readSerializable returns is cast back, so a value of another type throws
            // ClassCastException.
            override fun createFromParcel(parcel: Parcel) = `DailyOpeningHours$$Parcelable`(parcel.readSerializable() as DailyOpeningHours)

            override fun newArray(size: Int) = arrayOfNulls<`DailyOpeningHours$$Parcelable`>(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The whole object graph is written in a single value.
        parcel.writeSerializable(hours)
    }

    override fun describeContents() = 0
}
