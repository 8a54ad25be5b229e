/*
 * Wraps one MessagePointDistancesDTO as cached response content.
 */
package com.soldelio.data

data class CachedResponse(
  val content: MessagePointDistancesDTO
)
