/*
 * On each start, fetches the current announcement through a GetAnnouncement thread, using the
 * device id kept by SetCache. It then re-sends the result as an ACTION.boardcast_subtitle
 * broadcast carrying the subtitle, a banner-visibility flag, the banner image and link urls, and
 * the publish date. Binding is not supported, since onBind returns null.
 */
package com.evriza.owlfun;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.evriza.owlfun.config.Global;
import com.evriza.owlfun.config.SetCache;
import com.evriza.owlfun.http.GetAnnouncement;

public class GetBannerService extends Service {
    private SharedPreferences sharedPreferences;
    private String SETTING_PREF = "Setting_Pref";
    private String set_androidId = "my_androidId";
    private String set_Announce_date = "annonce_date";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Created on the main thread, so handleMessage and sendBroadcast run there.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                String pDate =  b.getString("publishDate");
                String subtitle = b.getString("subtitle");
                // showImgBanner: debug builds always get true; otherwise "0" gives false, and any
                // other value, including a missing one, gives true.
                String showBanner = b.getString("showImgBanner");
                Intent intent = new Intent(ACTION.boardcast_subtitle);
                intent.putExtra("subtitle", subtitle);
                if (Global.isDebug) {
                    intent.putExtra("showImgBanner", true);
                } else if ("0".equals(showBanner)) {
                    intent.putExtra("showImgBanner", false);
                } else {
                    intent.putExtra("showImgBanner", true);
                }
                intent.putExtra("bannerImage", b.getString("bannerImageUrl"));
                intent.putExtra("bannerUrl", b.getString("bannerUrl"));
                intent.putExtra("publishDate", pDate);
                sendBroadcast(intent);
            }
        };

        sharedPreferences = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
        // the device id is the one SetCache keeps
        String mID = new SetCache(this).GetDeviceId();
        GetAnnouncement getAnnouncement = new GetAnnouncement(handler, mID);
        getAnnouncement.start();
        return super.onStartCommand(intent, flags, startId);
    }
}
