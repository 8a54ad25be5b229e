/*
 * Wraps a role string; isAdmin is true only for exactly "admin".
 */
package com.soldelio.data.roles

import com.fasterxml.jackson.annotation.JsonProperty

class RoleSoldelio(
    @JsonProperty("role")
    val role: String
) {

    fun isAdmin(): Boolean {
        return role == "admin"
    }
}
