/*
 * Contact entry for a phone number that opens the dialer with the number prefilled.
 */
package com.soldelio.ui.infocomponent

import android.content.Intent
import android.net.Uri
import com.soldelio.R

data class PhoneContactItem(
    private val phoneNumber: String
) : ContactItem {

    override val title = R.string.phone_number
    override val drawable = R.drawable.ic_phone_black_48dp
    override val info = phoneNumber
    /**
     * A new Intent is built on each access; ACTION_DIAL fills in the dialer but does not place the
     * call.
     */
    override val intent: Intent
        get() = Intent(Intent.ACTION_DIAL).apply {
            data = Uri.parse("tel:${phoneNumber}")
        }
    override val actionStr = "dial_number"
}
