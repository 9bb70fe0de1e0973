/*
 * Stand-in for an analytics SDK called at start-up: it records nothing.
 */
package com.umeng.example.analytics;

import android.content.Context;

public class MyUm {
    public static void ac(Context context) {
    }
}
