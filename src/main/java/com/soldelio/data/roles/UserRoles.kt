/*
 * Groups JSON role data: a top-level role plus string-keyed institution and place role maps, each
 * nullable.
 */
package com.soldelio.data.roles

import com.fasterxml.jackson.annotation.JsonProperty

import java.util.HashMap

class UserRoles(
    @JsonProperty("soldelio") val soldelio: RoleSoldelio?,
    @JsonProperty("institution") val institution: HashMap<String, RoleInstitution>?,
    @JsonProperty("place") val place: HashMap<String, RolePlace>?,
)
