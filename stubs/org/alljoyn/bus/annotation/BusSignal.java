// Stand-in for the AllJoyn Java binding (in-process bus).
package org.alljoyn.bus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bus signal: a call on a SignalEmitter's interface reaches the matching signal handlers.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BusSignal {

    String signature() default "";
}
