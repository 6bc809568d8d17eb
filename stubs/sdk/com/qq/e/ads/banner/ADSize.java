package com.qq.e.ads.banner;

/** Plain stand-in for the GDT ad SDK's banner size. */
public enum ADSize {
    BANNER
}
