/*
 * Serializable record of a sharing path, an optional place id and a type.
 */
package com.soldelio.data

import java.io.Serializable

class BranchPlaceSharingMetadata(
    val path: String,
    val placeId: String? = null,
    val type: EventPlaceInstitutionOrNews
) : Serializable
