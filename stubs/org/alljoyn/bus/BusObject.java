// Stand-in for the AllJoyn Java binding (in-process bus).
package org.alljoyn.bus;

/**
 * Marks an object that can be registered on a bus at an object path.
 */
public interface BusObject {
}
