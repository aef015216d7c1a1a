// Stand-in for the AllJoyn Java binding (in-process bus).
package org.alljoyn.bus;

/**
 * Holders for values a bus call hands back to its caller.
 */
public class Mutable {

    public static class IntegerValue {

        public int value;

        public IntegerValue() {
        }

        public IntegerValue(int value) {
            this.value = value;
        }
    }

    public static class ShortValue {

        public short value;

        public ShortValue() {
        }

        public ShortValue(short value) {
            this.value = value;
        }
    }
}
