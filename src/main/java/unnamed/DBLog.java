/*
 * Forwards debug messages unchanged to Android's Log.d.
 */
package unnamed;

import android.util.Log;

public class DBLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
