/*
 * Writes a filter's tags as a length-prefixed string list and rebuilds it, using the same
 * IdentityCollection keying as the category wrapper, so a filter met twice in one parcel is stored
 * once. The category wrapper calls read and write directly with its own context, which keeps both
 * objects in one key space. A fresh collection is started only by writeToParcel and CREATOR.
 */
package com.soldelio.data.place

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `OptionalCategoryFilter$$Parcelable`(private val filter: OptionalCategoryFilter) : Parcelable, ParcelWrapper<OptionalCategoryFilter> {
    override fun getParcel(): OptionalCategoryFilter = filter

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<`OptionalCategoryFilter$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel) = `OptionalCategoryFilter$$Parcelable`(read(parcel, IdentityCollection()))

            override fun newArray(size: Int) = arrayOfNulls<`OptionalCategoryFilter$$Parcelable`>(size)
        }

        @JvmStatic
        fun read(parcel: Parcel, readContext: IdentityCollection): OptionalCategoryFilter {
            val identity = parcel.readInt()
            return if (readContext.containsKey(identity)) {
                if (readContext.isReserved(identity))
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                else
                    readContext.get<OptionalCategoryFilter>(identity)
            } else {
                val reservation = readContext.reserve()
                // -1 means null tags and 0 means an empty list, so the two stay distinct; for
                // example ["a","b"] is written as 2, "a", "b".
                val tagsSize = parcel.readInt()
                val category = OptionalCategoryFilter(
                        if (tagsSize < 0) null else {
                            val list = ArrayList<String?>(tagsSize)
                            for (ti in 0 until tagsSize) list.add(ti, parcel.readString())
                            // The cast checks no elements, so a null string read back stays in the
                            // list despite the non-null element type.
                            @Suppress("UNCHECKED_CAST")
                            list as List<String>
                        }
                )
                readContext.put(reservation, category)
                readContext.put(identity, category)

                category
            }
        }

        @JvmStatic
        fun write(filter: OptionalCategoryFilter?, parcel: Parcel, flags: Int, writeContext: IdentityCollection) {
            val identity = writeContext.getKey(filter)
            if (identity != -1)
                parcel.writeInt(identity)
            else {
                parcel.writeInt(writeContext.put(filter))
                // Also taken when filter itself is null, so a missing filter is written like one
                // with null tags and reads back as a filter, not as null.
                if (filter?.tags == null)
                    parcel.writeInt(-1)
                else {
                    parcel.writeInt(filter.tags.size)
                    for (tag in filter.tags) parcel.writeString(tag)
                }
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(filter, parcel, flags, IdentityCollection())
    }

    override fun describeContents() = 0
}
