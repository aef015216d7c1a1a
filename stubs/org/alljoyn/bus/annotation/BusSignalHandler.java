// Stand-in for the AllJoyn Java binding (in-process bus).
package org.alljoyn.bus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that receives the signal named signal of the bus interface named iface, once the
 * object is passed to BusAttachment.registerSignalHandlers.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BusSignalHandler {

    String iface();

    String signal();
}
