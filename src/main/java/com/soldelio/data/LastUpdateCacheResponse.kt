package com.soldelio.data

import com.fasterxml.jackson.annotation.JsonProperty

class LastUpdateCacheResponse(
  /**
   * Unix time in seconds; [value] holds it in milliseconds, truncated to whole seconds.
   */
  @JsonProperty("timestamp") val timestamp: Double
) {
  /**
   * Example: 1700000000.9 seconds becomes 1700000000000 ms, because the fraction is dropped before
   * multiplying.
   */
  val value = timestamp.toLong() * 1000
}
