/*
 * Holds a role name read from the JSON field "role".
 */
package com.soldelio.data.roles

import com.fasterxml.jackson.annotation.JsonProperty

class RoleInstitution(
    @JsonProperty("role")
    val role: String,
)
