/*
 * Callback that a permission alert uses to report its positive button press.
 */
package com.soldelio.ui

interface PermissionAlertListener {
    fun onPositiveButton()
}
