/*
 * Declares what a contact row supplies: an action text, drawable and title ints, info text and an
 * optional Intent.
 */
package com.soldelio.ui.infocomponent

import android.content.Intent

interface ContactItem {
    val actionStr: String
    val drawable: Int
    val info: String
    val intent: Intent?
    val title: Int
}
