// Stand-in for AndEngine GLES2's Debug: logs to the Android log.
package org.andengine.util.debug;

import android.util.Log;

public class Debug {
    public static void e(final String pMessage) {
        Log.e("AndEngine", pMessage);
    }
}
