// Stand-in for the AllJoyn Java binding (in-process bus).
package org.alljoyn.bus.alljoyn;

import android.content.Context;

/**
 * Would start the router bundled with the app. The in-process bus needs no router, so there is
 * nothing to start.
 */
public class DaemonInit {

    public static boolean PrepareDaemon(Context context) {
        return true;
    }
}
