/*
 * Stand-in for the WeChat share SDK, which hands a share over to the WeChat app; that app is not
 * installed here. Only the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
