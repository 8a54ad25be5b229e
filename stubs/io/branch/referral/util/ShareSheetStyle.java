// Stand-in for the Branch SDK (io.branch.referral.util), which no registry here serves: the title and message of a share sheet.
package io.branch.referral.util;

import android.content.Context;

import io.branch.referral.SharingHelper;

/**
 * The share sheet here is Android's own chooser, which lists every app that can share text, so
 * the copy-link entry, the "more" entry and the preferred channels set below change nothing in it.
 */
public class ShareSheetStyle {
    private final String messageTitle;
    private final String messageBody;

    public ShareSheetStyle(Context context, String messageTitle, String messageBody) {
        this.messageTitle = messageTitle;
        this.messageBody = messageBody;
    }

    public ShareSheetStyle setCopyUrlStyle(int drawableIconId, int stringLabelId, int stringMessageId) {
        return this;
    }

    public ShareSheetStyle setMoreOptionStyle(int drawableIconId, int stringLabelId) {
        return this;
    }

    public ShareSheetStyle addPreferredSharingOption(SharingHelper.SHARE_WITH preferredOption) {
        return this;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessageBody() {
        return messageBody;
    }
}
