// Stand-in for the AllJoyn Java binding (in-process bus).
package org.alljoyn.bus;

/**
 * Result of a bus operation.
 */
public enum Status {
    OK,
    FAIL,
    BUS_NOT_CONNECTED,
    ALLJOYN_JOINSESSION_REPLY_FAILED,
    ALLJOYN_JOINSESSION_REPLY_UNREACHABLE
}
