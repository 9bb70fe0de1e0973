/*
 * Stand-in for the support library's ActionBarActivity (not served by a registry): the platform
 * Activity does what the app asks of it.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
}
