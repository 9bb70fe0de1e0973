/*
 * Stand-in for the Weibo share SDK, which hands a share over to the Weibo app; that app is not
 * installed here. Only the members the app calls.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.pm.PackageManager;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
        return new IWeiboShareAPI() {
            private IWeiboDownloadListener downloadListener;

            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
                downloadListener = listener;
            }

            /** Without the Weibo app nothing can be shared; the download is declined. */
            public boolean checkEnvironment(boolean showDownloadDialog) {
                if (isWeiboAppInstalled()) {
                    return true;
                }
                if (downloadListener != null) {
                    downloadListener.onCancel();
                }
                return false;
            }

            public boolean registerApp() {
                return isWeiboAppInstalled();
            }

            // Nothing is sent; the real SDK hands the request to the Weibo app.
            public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
                return isWeiboAppInstalled();
            }
        };
    }
}
