/*
 * Stand-in for the WeChat share SDK, which hands a share over to the WeChat app; that app is not
 * installed here. Only the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String appId) {
                return isWXAppInstalled();
            }

            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            // Nothing is sent; real sendReq hands it to WeChat.
            public boolean sendReq(SendMessageToWX.Req req) {
                return isWXAppInstalled();
            }
        };
    }
}
