/*
 * Converts an Institution to and from an Android Parcel with the Parceler runtime, so it can be
 * passed through Intents or Bundles. Writing and reading follow one fixed sequence: an instance
 * key, then every field in a set order, with the id string last. Read must consume exactly what
 * write produced. An IdentityCollection shared across one write or one read call chain maps
 * instances to integer keys, so an instance met a second time is stored as just its key and
 * restored as the same object. CREATOR is the entry point the platform calls to rebuild the
 * wrapper, and getParcel hands back the wrapped model.
 */
package com.soldelio.data.web

import android.os.Parcel
import android.os.Parcelable
import com.soldelio.data.LzProperty
import com.soldelio.data.Multilanguage
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Wraps one Institution. A fresh IdentityCollection is made for each top-level write or read, so
 * shared instances are only tracked within a single parcel operation.
 */
class `Institution$$Parcelable`(private val institution: Institution) : Parcelable, ParcelWrapper<Institution> {

    override fun getParcel(): Institution {
        return institution
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        write(institution, parcel, i, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<`Institution$$Parcelable`> = object : Parcelable.Creator<`Institution$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `Institution$$Parcelable` {
                return `Institution$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`Institution$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns an existing instance when the leading key was already seen in this read.
         * Otherwise it reserves a slot, reads the fields in write order and builds a new
         * Institution.
         */
        @JvmStatic
        fun read(parcel: Parcel, map: IdentityCollection): Institution {
            val id = parcel.readInt()
            if (map.containsKey(id)) {
                // A key that is reserved but not yet filled means an object refers back to one
                // still being built, which constructor-based reading cannot resolve.
                if (map.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return map.get(id) as Institution
                }
            } else {
                // Reserving before the fields are read marks this instance as in progress, which
                // is what the loop check above detects.
                val id_ = map.reserve()
                val category = parcel.readString()
                val visibility = parcel.readString()
                val description = parcel.readString()
                val email = parcel.readString()
                val facebookAccount = parcel.readString()
                // Booleans are stored as ints: 1 reads as true and any other value as false.
                val verified = parcel.readInt() == 1
                val name = parcel.readString()
                val phone = parcel.readString()
                val twitterAccount = parcel.readString()
                val webUrl = parcel.readString()
                val videoUrl = parcel.readString()
                val iconPath = parcel.readString()
                // A length of -1 marks a null list, so null and empty stay distinct. For example,
                // a written 2 is followed by two strings and gives a list of size 2, while -1
                // leaves services null.
                val servicesLength = parcel.readInt()
                var services: ArrayList<String?>? = null
                if (servicesLength >= 0) {
                    services = ArrayList(servicesLength)
                    for (i in 0..servicesLength - 1) {
                        services.add(parcel.readString())
                    }
                }
                val headMultimedia = parcel.readString()
                val mainMultimedia = parcel.readSerializable() as Multilanguage?
                val country = parcel.readString()
                val region = parcel.readString()
                val placesListName = parcel.readSerializable() as Multilanguage?
                val isotypeUrl = parcel.readSerializable() as Multilanguage?
                val propertiesLength = parcel.readInt()
                var properties: ArrayList<LzProperty?>? = null
                if (propertiesLength >= 0) {
                    properties = ArrayList(propertiesLength)
                    for (i in 0..propertiesLength - 1) {
                        properties.add(parcel.readSerializable() as LzProperty?)
                    }
                }
                val hasPlaces = parcel.readInt() == 1
                val title = parcel.readSerializable() as Multilanguage?
                val subtitle = parcel.readSerializable() as Multilanguage?
                val city = parcel.readString()
                val localizedCategory = parcel.readSerializable() as Multilanguage?
                @Suppress("UNCHECKED_CAST")
                val institution = Institution(category!!, visibility, description, email, facebookAccount, verified, name!!, phone, twitterAccount, webUrl, videoUrl, iconPath, services as MutableList<String>?, headMultimedia, mainMultimedia, country!!, region, placesListName, isotypeUrl, properties as MutableList<LzProperty>?, hasPlaces, title, subtitle, city, localizedCategory)
                // The !! calls at the constructor above throw if category, name or country came
                // back null, matching their non-null properties. Constructing also runs
                // Institution's init block, so a non-null title again replaces the name just read.
                map.put(id_, institution)
                // The id is written last, so it is read only after construction and then set on
                // the lateinit property. A null id throws here.
                institution.id = parcel.readString()!!
                // Also registers the instance under the key read from the parcel, so later
                // references to that key return this same object.
                map.put(id, institution)
                return institution
            }
        }

        /**
         * Writes either just the key of an instance already written in this operation, or a new
         * key followed by all fields in the order read expects.
         */
        @JvmStatic
        fun write(institution: Institution, parcel: Parcel, i: Int, map: IdentityCollection) {
            // getKey returns -1 for an instance not yet in the map.
            val id = map.getKey(institution)
            if (id != -1) {
                parcel.writeInt(id)
            } else {
                // put assigns the new key, which is written first so read can recognise repeats.
                parcel.writeInt(map.put(institution))
                parcel.writeString(institution.category)
                parcel.writeString(institution.visibility)
                parcel.writeString(institution.description)
                parcel.writeString(institution.email)
                parcel.writeString(institution.facebookAccount)
                parcel.writeInt(if (institution.verified) 1 else 0)
                parcel.writeString(institution.name)
                parcel.writeString(institution.phone)
                parcel.writeString(institution.twitterAccount)
                parcel.writeString(institution.webUrl)
                parcel.writeString(institution.videoUrl)
                parcel.writeString(institution.iconPath)
                // -1 stands for a null list, and read relies on it to keep services null rather
                // than empty.
                if (institution.services == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(institution.services!!.size)
                    for (servicesList in institution.services!!) {
                        parcel.writeString(servicesList)
                    }
                }
                parcel.writeString(institution.headMultimedia)
                parcel.writeSerializable(institution.mainMultimedia)
                parcel.writeString(institution.country)
                parcel.writeString(institution.region)
                parcel.writeSerializable(institution.placesListName)
                parcel.writeSerializable(institution.isotypeUrl)
                if (institution.properties == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(institution.properties!!.size)
                    for (o in institution.properties!!) parcel.writeSerializable(o)
                }
                parcel.writeInt(if (institution.hasPlaces) 1 else 0)
                parcel.writeSerializable(institution.title)
                parcel.writeSerializable(institution.subtitle)
                parcel.writeString(institution.city)
                parcel.writeSerializable(institution.localizedCategory)
                // id is lateinit, so writing an Institution whose id was never assigned throws
                // UninitializedPropertyAccessException.
                parcel.writeString(institution.id)
            }
        }
    }
}
