// Stand-in for the Play Billing library (3.x API, only the members the app calls). No store is
// reachable here: it answers unpaid, no purchase is ever owned and a purchase flow never completes.
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {
    public static final class Builder {
        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
