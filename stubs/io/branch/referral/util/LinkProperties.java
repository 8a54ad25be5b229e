// Stand-in for the Branch SDK (io.branch.referral.util), which no registry here serves: how a link was made (its feature, channel and the like).
package io.branch.referral.util;

public class LinkProperties {
    private String feature;

    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    public String getFeature() {
        return feature;
    }
}
