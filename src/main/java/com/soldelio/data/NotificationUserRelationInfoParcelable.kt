/*
 * Parcels a Notification.UserRelationInfo as an identity number followed by receivedTime as a
 * long, notificationId as a string and the seen flag as an int. It uses the same identity scheme
 * as the Notification wrapper, which calls it with its own IdentityCollection; on its own it works
 * through CREATOR and writeToParcel.
 */
package com.soldelio.data

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `Notification$UserRelationInfo$$Parcelable`
        (private val userRelationInfo: Notification.UserRelationInfo) : Parcelable, ParcelWrapper<Notification.UserRelationInfo> {

    override fun getParcel(): Notification.UserRelationInfo {
        return userRelationInfo
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(userRelationInfo, dest, flags, IdentityCollection())
    }

    companion object {


        @JvmStatic
        fun read(parcel: Parcel,
                 identityMap: IdentityCollection): Notification.UserRelationInfo {
            val __nextId = parcel.readInt()
            val __retId: Int
            // A known number returns the instance already read; a reserved one means that instance
            // is still under construction and is treated as a loop.
            if (identityMap.containsKey(__nextId)) {
                if (identityMap.isReserved(__nextId)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identityMap.get(__nextId) as Notification.UserRelationInfo
                }
            } else {
                __retId = identityMap.reserve()
            }
            val userRelationInfo: Notification.UserRelationInfo = Notification.UserRelationInfo()
            identityMap.put(__retId, userRelationInfo)
            // Order must match write: long, then string, then int.
            userRelationInfo.receivedTime = parcel.readLong()
            userRelationInfo.notificationId = parcel.readString()
            // Any value other than 1 reads as not seen; write only produces 1 or 0.
            userRelationInfo.isSeen = parcel.readInt() == 1
            identityMap.put(__nextId, userRelationInfo)
            return userRelationInfo
        }


        @JvmStatic
        fun write(userRelationInfo: Notification.UserRelationInfo,
                  dest: Parcel,
                  flags: Int,
                  identityMap: IdentityCollection) {
            val __nextId: Int = identityMap.getKey(userRelationInfo)
            if (__nextId != -1) {
                dest.writeInt(__nextId)
            } else {
                // A first sighting writes a new identity number and the three fields; a repeat
                // writes only the number.
                dest.writeInt(identityMap.put(userRelationInfo))
                dest.writeLong(userRelationInfo.receivedTime)
                dest.writeString(userRelationInfo.notificationId)
                dest.writeInt((if (userRelationInfo.isSeen) 1 else 0))
            }
        }

        /**
         * Android reads this static field to rebuild the wrapper; each createFromParcel starts
         * with a fresh IdentityCollection.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<`Notification$UserRelationInfo$$Parcelable`> = object : Parcelable.Creator<`Notification$UserRelationInfo$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `Notification$UserRelationInfo$$Parcelable` {
                return `Notification$UserRelationInfo$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`Notification$UserRelationInfo$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }
    }

}
