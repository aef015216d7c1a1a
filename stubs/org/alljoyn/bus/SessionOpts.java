// Stand-in for the AllJoyn Java binding (in-process bus).
package org.alljoyn.bus;

/**
 * Options of a session. The in-process bus keeps them and hands them to the host's
 * SessionPortListener; it does not act on them.
 */
public class SessionOpts {

    public static final byte TRAFFIC_MESSAGES = 0x01;

    public static final byte PROXIMITY_ANY = (byte) 0xFF;

    public static final short TRANSPORT_TCP = 0x0004;

    public static final short TRANSPORT_ANY = (short) 0xFFFF;

    public byte traffic;

    public boolean isMultipoint;

    public byte proximity;

    public short transports;

    public SessionOpts(byte traffic, boolean isMultipoint, byte proximity, short transports) {
        this.traffic = traffic;
        this.isMultipoint = isMultipoint;
        this.proximity = proximity;
        this.transports = transports;
    }
}
