// Stand-in for the AllJoyn Java binding (in-process bus).
package org.alljoyn.bus;

/**
 * The host's side of a bound session port.
 */
public class SessionPortListener {

    /**
     * Asked in the joiner's thread while joinSession waits; a joiner is let in only on true.
     */
    public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts opts) {
        return false;
    }

    /**
     * A joiner got in; comes on the host's bus thread.
     */
    public void sessionJoined(short sessionPort, int id, String joiner) {
    }
}
