/*
 * Holds a role name and an institution string, both read from JSON.
 */
package com.soldelio.data.roles

import com.fasterxml.jackson.annotation.JsonProperty

class RolePlace(
    @JsonProperty("role")
    val role: String,
    @JsonProperty("institution")
    val institution: String
)
