/*
 * Writes a Notification into an Android Parcel and rebuilds it from one. write and read must
 * handle the fields in the same order and with the same types, and the nested UserRelationInfo
 * goes through its own wrapper with the same IdentityCollection. That collection numbers each
 * object on first write, so a repeated instance is written as its number alone and read back as
 * the same object.
 */
package com.soldelio.data

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `Notification$$Parcelable`
        (private val notification: Notification) : Parcelable, ParcelWrapper<Notification> {

    override fun getParcel(): Notification {
        return notification
    }

    override fun describeContents(): Int {
        return 0
    }

    // Each top-level write starts with an empty IdentityCollection, so back-references only
    // resolve within one call.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(notification, dest, flags, IdentityCollection())
    }

    companion object {


        @JvmStatic
        fun read(parcel: Parcel,
                 identityMap: IdentityCollection): Notification {
            // The first int is the identity number from write: a new object's number or a
            // back-reference to one already read.
            val __nextId = parcel.readInt()
            val __retId: Int
            if (identityMap.containsKey(__nextId)) {
                // A reserved number belongs to an object still being built further up the call
                // stack, so reading it again would be a cycle that cannot be resolved.
                if (identityMap.isReserved(__nextId)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identityMap.get(__nextId) as Notification
                }
            } else {
                // The slot is reserved before any field is read, so a nested reference back to
                // this object is caught as a loop.
                __retId = identityMap.reserve()
            }
            // Fields are read in the exact order write puts them; adding a field means changing
            // both sequences together.
            val notification_id: String? = parcel.readString()
            val notification_title: String? = parcel.readString()
            val notification_body: String? = parcel.readString()
            val notification_property_id: String? = parcel.readString()
            val notification_receivedTime: Long = parcel.readLong()
            val notification_parentInstitution: String? = parcel.readString()
            val notification_imageURL: String? = parcel.readString()
            val notification_url: String? = parcel.readString()
            val notification_header: Multilanguage? = parcel.readSerializable() as Multilanguage?
            val notification_content: Multilanguage? = parcel.readSerializable() as Multilanguage?
            val notification_region: String? = parcel.readString()
            val notification_city: String? = parcel.readString()
            // id, title and body must be non-null in the parcel; a null there throws
            // NullPointerException at the !!.
            val notification: Notification = Notification(id = notification_id!!,
                title = notification_title!!,
                body = notification_body!!,
                property_id = notification_property_id,
                parentInstitution = notification_parentInstitution,
                imageURL = notification_imageURL,
                url = notification_url,
                header = notification_header,
                content = notification_content,
                region = notification_region,
                city = notification_city,
                receivedTime = notification_receivedTime)
            identityMap.put(__retId, notification)
            // Replaces the UserRelationInfo the constructor created, so the receivedTime read
            // above only fed the discarded object and the kept value comes from this nested
            // record.
            notification.
                userRelationInfo = `Notification$UserRelationInfo$$Parcelable`.read(parcel, identityMap)
            identityMap.put(__nextId, notification)
            return notification
        }


        @JvmStatic
        fun write(notification: Notification, dest: Parcel, flags: Int, identityMap: IdentityCollection) {
            // getKey gives -1 for an object not yet in this collection; otherwise only its earlier
            // number is written and the fields are skipped.
            val __nextId: Int = identityMap.getKey(notification)
            if (__nextId != -1) {
                dest.writeInt(__nextId)
            } else {
                // put registers the object and returns its new number, which read uses to
                // recognise later back-references.
                dest.writeInt(identityMap.put(notification))
                dest.writeString(notification.id)
                dest.writeString(notification.title)
                dest.writeString(notification.body)
                dest.writeString(notification.property_id)
                dest.writeLong(notification.receivedTime)
                dest.writeString(notification.parentInstitution)
                dest.writeString(notification.imageURL)
                dest.writeString(notification.url)
                dest.writeSerializable(notification.header)
                dest.writeSerializable(notification.content)
                dest.writeString(notification.region)
                dest.writeString(notification.city)
                `Notification$UserRelationInfo$$Parcelable`.write((notification.
                    userRelationInfo), dest, flags, identityMap)
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<`Notification$$Parcelable`> = object : Parcelable.Creator<`Notification$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `Notification$$Parcelable` {
                return `Notification$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`Notification$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }
    }

}
