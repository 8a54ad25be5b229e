/*
 * Parcels RoutingStep.Instruction through Parceler's IdentityCollection, so an instance met again
 * in one pass is written only as an int back-reference. write emits an id and, for a first
 * occurrence only, htmlText then maneuver; read consumes the same sequence in the same order.
 * CREATOR rebuilds the wrapper from a parcel, and getParcel returns the wrapped instance.
 */
package com.soldelio.data.routing

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `RoutingStep$Instruction$$Parcelable`
constructor(
    private var instruction: RoutingStep.Instruction
) : Parcelable, ParcelWrapper<RoutingStep.Instruction> {
    /* ****************************************************************  */
    /* PARCELABLE CONFORMANCE */
    /* **************************************************************** */

    override fun describeContents(): Int {
        // No file descriptors are carried, so no content flags are set.
        return 0
    }

    override fun getParcel(): RoutingStep.Instruction {
        return instruction
    }

    override fun writeToParcel(out: Parcel?, flags: Int) {
        // Each top-level write starts a new identity map, so back-references only span this one
        // instruction.
        write(instruction, out, flags, IdentityCollection())
    }

    /* **************************************************************** */
    /* Public Constants */
    /* **************************************************************** */

    companion object {
        @JvmField
        val CREATOR  = object : Parcelable.Creator<`RoutingStep$Instruction$$Parcelable`> {

            override fun createFromParcel(source: Parcel?): `RoutingStep$Instruction$$Parcelable` {
                // A new map mirrors the one used by writeToParcel.
                return `RoutingStep$Instruction$$Parcelable`(read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`RoutingStep$Instruction$$Parcelable`?> {
                // Slots start null for the caller to fill.
                val a: Array<`RoutingStep$Instruction$$Parcelable`?> = arrayOfNulls(size)
                return a
            }
        }

        @JvmStatic
        fun read(parcel: Parcel?, identityMap: IdentityCollection): RoutingStep.Instruction {
            val id = parcel!!.readInt()
            if (identityMap.containsKey(id)) {
                // A reserved id with no value means the instance is referenced while it is still
                // being built, so the read cannot go on.
                if (identityMap.isReserved(id)) {
                    throw ParcelerRuntimeException(
                        "An instance loop was detected whild building Parcelable and deseralization " +
                            "cannot continue.  This error is most likely due to using " +
                            "@ParcelConstructor or @ParcelFactory."
                    )
                } else {
                    // An id already read returns that same instance instead of a copy.
                    return identityMap.get<RoutingStep.Instruction>(id)
                }
            } else {
                // Reserving first lets a nested reference to this instance show up as a loop.
                val reservedId = identityMap.reserve()
                val instruction =
                    RoutingStep.Instruction(
                        htmlText = parcel.readString()!!,
                        maneuver = parcel.readString()
                    )
                // The instance is stored under both the reserved slot and the written id, so
                // either lookup finds it.
                identityMap.put(reservedId, instruction)
                identityMap.put(id, instruction)
                return instruction
            }
        }

        @JvmStatic
        fun write(
            instruction: RoutingStep.Instruction,
            out: Parcel?,
            flags: Int,
            identityMap: IdentityCollection
        ) {
            // -1 means this instance has not been written in this pass yet.
            val existingId = identityMap.getKey(instruction)
            if (existingId != -1) {
                // Only the back-reference id is written; read returns the earlier instance for it.
                out!!.writeInt(existingId)
            } else {
                val id = identityMap.put(instruction)
                out!!.writeInt(id)
                // Field order must match read, and read asserts htmlText is non-null.
                out.writeString(instruction.htmlText)
                out.writeString(instruction.maneuver)
            }
        }
    }
}
