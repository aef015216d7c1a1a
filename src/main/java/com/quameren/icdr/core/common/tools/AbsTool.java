/*
 * Tool base whose package-private abstract methods only subclasses in this package can implement.
 */
package com.quameren.icdr.core.common.tools;

public abstract class AbsTool {
    abstract void destory();

    abstract void init();
}
