// Stand-in for the Branch SDK (io.branch.referral), which no registry here serves: links are answered from the data they carry in their query (no network), and callbacks come on the main looper.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

public class Branch {
    /** Application meta-data naming the host of the links this app makes; else the default below. */
    public static final String LINK_DOMAIN_KEY = "io.branch.sdk.LinkDomain";
    private static final String DEFAULT_LINK_DOMAIN = "app.link";

    private static Branch instance;
    private final String linkDomain;

    private Branch(Context context) {
        String domain = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            domain = metaData != null ? metaData.getString(LINK_DOMAIN_KEY) : null;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        linkDomain = domain != null ? domain : DEFAULT_LINK_DOMAIN;
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch(context.getApplicationContext());
        }
        return instance;
    }

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder(activity);
    }

    /** The host of the links that BranchUniversalObject.getShortUrl makes. */
    public String getLinkDomain() {
        return linkDomain;
    }

    /**
     * Reads a link made by BranchUniversalObject.getShortUrl: the object's own fields, then the
     * link properties ("~" keys), and every other query parameter as custom metadata. A link with
     * no query is no such link, and gives no object.
     */
    static void readLink(Uri link, BranchUniversalReferralInitListener callback) {
        if (link == null || link.isOpaque() || link.getQueryParameterNames().isEmpty()) {
            callback.onInitFinished(null, null, null);
            return;
        }
        BranchUniversalObject object = new BranchUniversalObject();
        LinkProperties linkProperties = new LinkProperties();
        for (String key : link.getQueryParameterNames()) {
            String value = link.getQueryParameter(key);
            switch (key) {
                case BranchUniversalObject.KEY_CANONICAL_IDENTIFIER:
                    object.setCanonicalIdentifier(value);
                    break;
                case BranchUniversalObject.KEY_TITLE:
                    object.setTitle(value);
                    break;
                case BranchUniversalObject.KEY_DESCRIPTION:
                    object.setContentDescription(value);
                    break;
                case BranchUniversalObject.KEY_FEATURE:
                    linkProperties.setFeature(value);
                    break;
                default:
                    if (!key.startsWith("~")) {
                        object.getContentMetadata().addCustomMetadata(key, value);
                    }
            }
        }
        // This stub never passes a BranchError; the Branch SDK passes one when the session cannot
        // be opened, for example with no network.
        callback.onInitFinished(object, linkProperties, null);
    }

    public static class InitSessionBuilder {
        private final Activity activity;
        private BranchUniversalReferralInitListener callback;
        private Uri data;

        InitSessionBuilder(Activity activity) {
            this.activity = activity;
        }

        public InitSessionBuilder withCallback(BranchUniversalReferralInitListener callback) {
            this.callback = callback;
            return this;
        }

        public InitSessionBuilder withData(Uri data) {
            this.data = data;
            return this;
        }

        public void init() {
            getAutoInstance(activity);
            final Uri link = data != null ? data
                    : activity.getIntent() != null ? activity.getIntent().getData() : null;
            final BranchUniversalReferralInitListener listener = callback;
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> readLink(link, listener));
            }
        }
    }

    public interface BranchUniversalReferralInitListener {
        void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error);
    }

    public interface BranchLinkShareListener {
        void onShareLinkDialogLaunched();

        void onShareLinkDialogDismissed();

        void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error);

        void onChannelSelected(String channelName);
    }
}
