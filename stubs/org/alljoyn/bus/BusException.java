// Stand-in for the AllJoyn Java binding (in-process bus).
package org.alljoyn.bus;

/**
 * A bus call that failed: thrown by a service method, or raised by the bus itself.
 */
public class BusException extends Exception {

    public BusException() {
    }

    public BusException(String msg) {
        super(msg);
    }
}
