/*
 * A Serializable transport entry with a string id that implementers may override.
 */
package com.soldelio.data.transport

import java.io.Serializable

interface Transport: Serializable {
    val id: String
        get() = ""
}
