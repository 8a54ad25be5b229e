/*
 * Callback that UnverifiedEmailDialog invokes on its parent fragment after a send finishes.
 */
package com.soldelio.ui

import java.io.Serializable

interface UpdateUserListener: Serializable {
    fun onUpdateUser()
}
