// Stand-in for the Branch SDK (io.branch.referral), which no registry here serves: the share channels a share sheet can offer first.
package io.branch.referral;

public class SharingHelper {
    public enum SHARE_WITH {
        FACEBOOK, TWITTER, MESSAGE, EMAIL, WHATS_APP
    }
}
