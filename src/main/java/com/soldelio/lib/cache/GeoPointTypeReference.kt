package com.soldelio.lib.cache

import com.fasterxml.jackson.core.type.TypeReference
import com.soldelio.data.web.GeoPoint

/**
 * a type reference object for GeoPoint, used for Jackson
 */
class GeoPointTypeReference: TypeReference<GeoPoint>()
