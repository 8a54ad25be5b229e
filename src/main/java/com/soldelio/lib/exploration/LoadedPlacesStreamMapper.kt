package com.soldelio.lib.exploration

import ge.q_2
import ge.t_2
import ie.i_2

/**
 * Passes the stream through as-is; only its declared type widens from q_2 to t_2.
 */
object LoadedPlacesStreamMapper : i_2<q_2, t_2> {

    override fun apply(it: q_2): t_2 {
        return it
    }

}
