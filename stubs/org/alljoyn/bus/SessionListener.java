// Stand-in for the AllJoyn Java binding (in-process bus).
package org.alljoyn.bus;

/**
 * Events of a joined session, on the joiner's bus thread.
 */
public class SessionListener {

    /**
     * The other end left (reason 1) or disconnected from the bus (reason 2).
     */
    public void sessionLost(int sessionId, int reason) {
    }
}
