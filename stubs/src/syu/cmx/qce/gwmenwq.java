/*
 * Stand-in for an obfuscated third-party SDK that MainActivity calls at start-up: it does nothing.
 */
package syu.cmx.qce;

import android.content.Context;

public class gwmenwq {
    public static void dsphqwbo(Context context) {
    }

    public static void tbvqnkdj(Context context) {
    }

    public static void piyzyieh(Context context) {
    }
}
