/*
 * Describes a remote time condition marshalled over AllJoyn, where each @Position value fixes a
 * field's place in the struct, with time first and count second. equals and hashCode use only
 * time, so two instances with the same time and counts 3 and 5 are equal.
 */
package com.quameren.icdr.core.model.remote;

import org.alljoyn.bus.annotation.Position;

@SuppressWarnings("unused") public class TimeCondition {

    @Position(0) public String time = "";

    @Position(1) public int count = 0;

    @Override
    public String toString() {
        return "TimeCondition{" +
            "time='" + time + '\'' +
            ", count=" + count +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o != null && o instanceof TimeCondition && time.equals(((TimeCondition) o).time);

    }

    @Override
    public int hashCode() {
        return time.hashCode();
    }
}
