/*
 * A leg between two places, mapped for Jackson and Parceler, with optional multilingual messages.
 */
package com.soldelio.data.web

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.soldelio.data.Multilanguage

import org.parceler.Parcel

/**
 * Jackson skips the mutable nextMessagePoint, so it must be assigned after parsing, yet it still
 * travels through parcels.
 */
@Parcel
class Arc (
        @JsonProperty("parentPlace")
        val parentPlace: String,
        val from: String,
        val to: String,
        @JsonProperty("forwardArriveMessage")
        val forwardArriveMessage: Multilanguage? = null,
        @JsonProperty("nextPointMessage")
        val nextPointMessage: Multilanguage? = null,
        @JsonIgnore
        var nextMessagePoint: MessagePoint? = null)
