/*
 * Holds a move from one step index to another within a Tour.
 */
package com.soldelio.lib

import com.soldelio.data.web.Tour

class StepTransition(val fromIndex: Int, val toIndex: Int, val tour: Tour)
