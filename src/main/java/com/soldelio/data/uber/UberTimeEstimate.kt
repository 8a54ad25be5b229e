/*
 * Holds one product's arrival time, read from the JSON key estimate, with a named list and a
 * wrapper for the times response.
 */
package com.soldelio.data.uber

import com.fasterxml.jackson.annotation.JsonProperty

import java.util.ArrayList

class UberTimeEstimate (
        val localizedDisplayName: String,
        @JsonProperty("estimate")
        val eta: Int,
        val productId: String){

    class List : ArrayList<UberTimeEstimate>()

    class ListApiResult(val times: List)
}
