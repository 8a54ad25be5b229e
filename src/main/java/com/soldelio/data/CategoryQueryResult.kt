/*
 * Generic holder for whatever the JSON puts under "results".
 */
package com.soldelio.data

import com.fasterxml.jackson.annotation.JsonProperty

class CategoryQueryResult<T>(
  @JsonProperty("results") val result: T
)
