/*
 * Lets Parceler carry a TourMode in a Parcel: writeToParcel stores mode.name and CREATOR rebuilds
 * it with valueOf, so reading a name that matches no constant throws, and so does a null string.
 */
package com.soldelio.lib

import android.os.Parcel
import android.os.Parcelable
import org.parceler.ParcelWrapper

/**
 * Parceler wrapper for TourMode; the mode travels as its name.
 */
class `TourMode$$Parcelable`(private val mode: TourMode) : Parcelable, ParcelWrapper<TourMode> {
    override fun getParcel(): TourMode = mode

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<`TourMode$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel) = `TourMode$$Parcelable`(TourMode.valueOf(parcel.readString()!!))

            override fun newArray(size: Int) = arrayOfNulls<`TourMode$$Parcelable`>(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mode.name)
    }

    override fun describeContents() = 0
}
