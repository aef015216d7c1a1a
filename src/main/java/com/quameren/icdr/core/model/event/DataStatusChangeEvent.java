/*
 * Generic holder of one payload of type K, which the local and remote status events subclass.
 */
package com.quameren.icdr.core.model.event;

public class DataStatusChangeEvent<K> {

    public K data;
}
