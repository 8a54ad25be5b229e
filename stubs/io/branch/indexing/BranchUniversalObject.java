// Stand-in for the Branch SDK (io.branch.indexing), which no registry here serves: a piece of content that is shared as a link carrying its data, through Android's share chooser.
package io.branch.indexing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

import io.branch.referral.Branch;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

public class BranchUniversalObject {
    public static final String KEY_CANONICAL_IDENTIFIER = "$canonical_identifier";
    public static final String KEY_TITLE = "$og_title";
    public static final String KEY_DESCRIPTION = "$og_description";
    public static final String KEY_FEATURE = "~feature";

    public enum CONTENT_INDEX_MODE {
        PUBLIC, PRIVATE
    }

    private String canonicalIdentifier;
    private String title;
    private String description;
    private ContentMetadata metadata = new ContentMetadata();
    private CONTENT_INDEX_MODE indexMode = CONTENT_INDEX_MODE.PUBLIC;

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchUniversalObject setContentMetadata(ContentMetadata metadata) {
        this.metadata = metadata;
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        this.indexMode = indexMode;
        return this;
    }

    public ContentMetadata getContentMetadata() {
        return metadata;
    }

    public boolean isPublicallyIndexable() {
        return indexMode == CONTENT_INDEX_MODE.PUBLIC;
    }

    /** Views are counted by Branch's servers; with none here there is nothing to record. */
    public void registerView() {
    }

    /** A link on the app's link host whose query holds this object's fields and metadata. */
    public String getShortUrl(Context context, LinkProperties linkProperties) {
        // This stub builds the whole link locally, with every field in its query; the Branch SDK
        // asks Branch's servers for a short link instead.
        Uri.Builder link = new Uri.Builder().scheme("https")
                .authority(Branch.getAutoInstance(context).getLinkDomain());
        if (canonicalIdentifier != null) {
            link.appendPath(canonicalIdentifier).appendQueryParameter(KEY_CANONICAL_IDENTIFIER, canonicalIdentifier);
        }
        if (title != null) {
            link.appendQueryParameter(KEY_TITLE, title);
        }
        if (description != null) {
            link.appendQueryParameter(KEY_DESCRIPTION, description);
        }
        if (linkProperties != null && linkProperties.getFeature() != null) {
            link.appendQueryParameter(KEY_FEATURE, linkProperties.getFeature());
        }
        for (Map.Entry<String, String> entry : metadata.getCustomMetadata().entrySet()) {
            link.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return link.build().toString();
    }

    public void showShareSheet(Activity activity, LinkProperties linkProperties, ShareSheetStyle style,
                               Branch.BranchLinkShareListener callback) {
        String link = getShortUrl(activity, linkProperties);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, style.getMessageTitle())
                .putExtra(Intent.EXTRA_TEXT, style.getMessageBody() + "\n" + link);
        activity.startActivity(Intent.createChooser(send, style.getMessageTitle()));
        // Only the launch is reported in this stub; the Branch SDK also reports the chosen
        // channel, the shared link and the dismissal of its own share sheet.
        if (callback != null) {
            callback.onShareLinkDialogLaunched();
        }
    }
}
