// Stand-in for the AllJoyn Java binding (in-process bus).
package org.alljoyn.bus;

/**
 * Bus events of one attachment. All calls come on the attachment's bus thread.
 */
public class BusListener {

    public void listenerRegistered(BusAttachment bus) {
    }

    public void listenerUnregistered() {
    }

    /**
     * An advertised name that starts with namePrefix, a prefix this attachment is looking for.
     */
    public void foundAdvertisedName(String name, short transport, String namePrefix) {
    }

    public void lostAdvertisedName(String name, short transport, String namePrefix) {
    }

    /**
     * The attachment is being released.
     */
    public void busStopping() {
    }

    public void busDisconnected() {
    }
}
