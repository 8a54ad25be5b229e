/*
 * Moves a CustomCategory across Android parcels by writing its fields in a fixed order and reading
 * them back in that same order, handing the filter to the OptionalCategoryFilter wrapper. A shared
 * IdentityCollection gives each object an integer key, so an instance met twice in one parcel is
 * written once and afterwards referenced only by its key. writeToParcel and CREATOR each start a
 * fresh collection.
 */
package com.soldelio.data.place

import android.os.Parcel
import android.os.Parcelable
import com.soldelio.data.DynamicOrder
import com.soldelio.data.Multilanguage
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `CustomCategory$$Parcelable`(private val category: CustomCategory) : Parcelable, ParcelWrapper<CustomCategory> {
    override fun getParcel(): CustomCategory = category

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<`CustomCategory$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel) = `CustomCategory$$Parcelable`(read(parcel, IdentityCollection()))

            override fun newArray(size: Int) = arrayOfNulls<`CustomCategory$$Parcelable`>(size)
        }

        @JvmStatic
        fun read(parcel: Parcel, readContext: IdentityCollection): CustomCategory {
            val identity = parcel.readInt()
            // A known key means the object was already read; if its slot is still reserved, that
            // object is still being built, which signals a cycle.
            return if (readContext.containsKey(identity)) {
                if (readContext.isReserved(identity))
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                else
                    readContext.get<CustomCategory>(identity)
            } else {
                // Reserving before nested reads marks this object as in progress, so a nested
                // reference back to it hits the loop check above.
                val reservation = readContext.reserve()
                // Reads must match the write order field for field; a null id or country, or an
                // enum name below that no longer exists, throws.
                val id = parcel.readString()!!
                val country = parcel.readString()!!
                val region = parcel.readString()
                val priority = parcel.readInt()
                val type = parcel.readString()?.let { DynamicCategoryType.valueOf(it) }!!
                val city = parcel.readString()
                val image = parcel.readString()
                val title = parcel.readSerializable() as Multilanguage
                val tags = `OptionalCategoryFilter$$Parcelable`.read(parcel, readContext)
                val sortBy = parcel.readString()?.let { DynamicOrder.valueOf(it) }!!
                val category = CustomCategory(id, country, region, priority, type, city, image, title, tags, sortBy)
                // Fills the reserved slot and registers the written key, so later references to
                // that key return this same instance.
                readContext.put(reservation, category)
                readContext.put(identity, category)

                category
            }
        }

        @JvmStatic
        fun write(category: CustomCategory, parcel: Parcel, flags: Int, writeContext: IdentityCollection) {
            val identity = writeContext.getKey(category)
            if (identity != -1)
                parcel.writeInt(identity)
            else {
                // On first sighting the new key is written ahead of the fields, so read can
                // register the object under it.
                parcel.writeInt(writeContext.put(category))

                parcel.writeString(category.id)
                parcel.writeString(category.country)
                parcel.writeString(category.region)
                parcel.writeInt(category.priority)
                parcel.writeString(category.type.name)
                parcel.writeString(category.city)
                parcel.writeString(category.image)
                parcel.writeSerializable(category.title)
                `OptionalCategoryFilter$$Parcelable`.write(category.optionalFilters, parcel, flags, writeContext)
                parcel.writeString(category.sortBy.name)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(category, parcel, flags, IdentityCollection())
    }

    override fun describeContents() = 0
}
