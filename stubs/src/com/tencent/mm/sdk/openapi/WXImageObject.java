/*
 * Stand-in for the WeChat share SDK, which hands a share over to the WeChat app; that app is not
 * installed here. Only the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;
}
