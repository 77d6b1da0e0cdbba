// Stand-in for Google Mobile Ads (an ad service, not served here): an ad request, never sent.
package com.google.android.gms.ads;

public class AdRequest {
    public static final class Builder {
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
