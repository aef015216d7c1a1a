/*
 * Stand-in for the AllJoyn Java binding's native library. The stand-in binding
 * (stubs/org/alljoyn/bus) is pure Java; this empty library exists only so that the binding's
 * System.loadLibrary("alljoyn_java") call finds liballjoyn_java.so.
 */
