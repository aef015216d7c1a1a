/*
 * Parcelable and Serializable copy of TimeCondition. The public constructor converts from a
 * TimeCondition, and getTimeCondition converts back by building a fresh instance on each call.
 * Both directions copy time and count, and the String reference is shared rather than duplicated.
 */
package com.quameren.icdr.core.model.remote;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 时间条件包装类
 */
@SuppressWarnings({ "unchecked", "InfiniteLoopStatement" }) public class TimeConditionWrapper implements Parcelable,Serializable {
    public String time = "";
    public int count = 0;

    // Reads time and then count, matching the order writeToParcel uses.
    private TimeConditionWrapper(Parcel in) {
        time = in.readString();
        count = in.readInt();
    }

    public TimeConditionWrapper(TimeCondition timeCondition) {
        this.time = timeCondition.time;
        this.count = timeCondition.count;
    }

    @Override
    public String toString() {
        return "TimeConditionWrapper{" +
            "time='" + time + '\'' +
            ", count=" + count +
            '}';
    }

    // equals and hashCode both use only time, so wrappers with time "t" and counts 3 and 5 are
    // equal and collapse to one entry in a set; time must be non-null on the instance being
    // called.
    @Override
    public boolean equals(Object o) {
        return this == o || o != null && o instanceof TimeConditionWrapper && time.equals(((TimeConditionWrapper) o).time);

    }

    @Override
    public int hashCode() {
        return time.hashCode();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(time);
        dest.writeInt(count);
    }

    public static final Creator<TimeConditionWrapper> CREATOR = new Creator<TimeConditionWrapper>() {

        @Override
        public TimeConditionWrapper createFromParcel(Parcel source) {
            return new TimeConditionWrapper(source);
        }

        @Override
        public TimeConditionWrapper[] newArray(int size) {
            return new TimeConditionWrapper[size];
        }
    };


    public TimeCondition getTimeCondition() {
        TimeCondition timeCondition = new TimeCondition();
        timeCondition.time = this.time;
        timeCondition.count = this.count;
        return timeCondition;

    }
}
