// Stand-in for the AllJoyn Java binding (in-process bus).
package org.alljoyn.bus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a Java interface as a bus interface. Methods and signals are matched on both ends by this
 * name; an empty name stands for the Java interface's own name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BusInterface {

    String name() default "";
}
