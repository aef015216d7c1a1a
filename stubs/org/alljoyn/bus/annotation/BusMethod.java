// Stand-in for the AllJoyn Java binding (in-process bus).
package org.alljoyn.bus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bus method. The in-process bus passes Java values, so the signatures are only recorded.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BusMethod {

    String signature() default "";

    String replySignature() default "";
}
