package com.qq.e.ads.cfg;

/** Plain stand-in for the GDT ad SDK's video options: it keeps what the builder is given. */
public class VideoOption {

    private int autoPlayPolicy;
    private boolean autoPlayMuted;

    public static class AutoPlayPolicy {
        public static final int WIFI = 0;
    }

    public static class Builder {
        private VideoOption option = new VideoOption();

        public Builder setAutoPlayPolicy(int policy) {
            option.autoPlayPolicy = policy;
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            option.autoPlayMuted = muted;
            return this;
        }

        public VideoOption build() {
            return option;
        }
    }
}
