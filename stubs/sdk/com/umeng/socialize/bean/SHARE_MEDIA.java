// Stand-in for the share SDK (com.umeng.socialize), which no registry serves: sharing goes through the system share sheet.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only WEIXIN; the SDK's enum lists many platforms.
     */
    WEIXIN
}
