/*
 * Installs CrashHandler when the process starts, except in builds where Global.isDev is true.
 */
package com.evriza.owlfun;

import android.app.Application;

import com.evriza.owlfun.config.Global;
import com.evriza.owlfun.crash.CrashHandler;

public class MyApplication extends Application {
    public void onCreate() {
        super.onCreate();

        if(!Global.isDev) {
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(this);
        }
    }
}
