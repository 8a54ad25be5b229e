/*
 * Wraps a list of Beacon objects as cached response content.
 */
package com.soldelio.data

import com.soldelio.data.web.Beacon

data class CachedBeaconResponse(
  val content: List<Beacon>
)
