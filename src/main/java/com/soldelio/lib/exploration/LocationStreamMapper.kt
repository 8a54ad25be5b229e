package com.soldelio.lib.exploration

import ge.q_2
import ge.t_2
import ie.i_2

/**
 * Identity mapping that only widens the stream type from q_2 to t_2.
 */
object LocationStreamMapper : i_2<q_2, t_2> {

    override fun apply(it: q_2): t_2 {
        return it
    }

}
