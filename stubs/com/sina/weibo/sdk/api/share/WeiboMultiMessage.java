// Stand-in for the Weibo SDK's share message (com.sina.weibo.sdk.api.share.WeiboMultiMessage); not the real SDK.
package com.sina.weibo.sdk.api.share;

public class WeiboMultiMessage {
    public TextObject textObject;
}
