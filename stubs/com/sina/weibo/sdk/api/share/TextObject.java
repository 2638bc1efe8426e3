// Stand-in for the Weibo SDK's text content (com.sina.weibo.sdk.api.share.TextObject); not the real SDK.
package com.sina.weibo.sdk.api.share;

public class TextObject {
    public String text;
}
