package com.hubcloud.adhubsdk;

/** Plain stand-in for the AdHub ad SDK's ad request. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
