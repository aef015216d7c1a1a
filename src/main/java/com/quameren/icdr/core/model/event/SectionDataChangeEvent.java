/*
 * Generic change event that pairs an add-or-delete type with a tag of type K and a data item of
 * type T.
 */
package com.quameren.icdr.core.model.event;

/**
 * 数据变化事件
 */
public class SectionDataChangeEvent<K,T> {

    public SectionDataChangeType type;

    public K tag;

    public T data;


    public enum SectionDataChangeType {
        TYPE_ADD,
        TYPE_DELETE
    }

}
