package com.umeng.socialize.bean;

/** Plain stand-in for the Umeng share SDK's platform list. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, SINA, GENERIC
}
