/*
 * Names the five targets a shared webpage can be sent to.
 */
package com.calsalio.share.manager;

/**
 * 分享平台
 */
public enum CommonSharePlatform {
    WeixinFriend,
    WeixinFriendCircle,
    QQ_Friend,
    QQ_Zone,
    SinaWeibo
}
