/*
 * Parcelable event object holding an event flag, an arbitrary business payload and a JSON string.
 * Only eventFlag and jsonData go through a Parcel, written and read in the same order (flag, then
 * JSON). So eventData is always null on an instance rebuilt from a Parcel.
 */
package com.wx.desktop.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class EventActionBaen implements Parcelable {

    public EventActionBaen() {
    }

    /**
     * 事件标签
     */
    public String eventFlag;

    /**
     * 业务数据
     */
    public Object eventData;

    public String jsonData;

    @NonNull
    @Override
    public String toString() {
        return "EventActionBaen{" +
                "eventFlag='" + eventFlag + '\'' +
                ", eventData=" + eventData +
                ", jsonData='" + jsonData + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes flag then JSON; eventData is not written, so only the two strings reach the receiving
     * side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.eventFlag);
        dest.writeString(this.jsonData);
    }

    /**
     * Sets flag and payload only; jsonData stays null.
     */
    public EventActionBaen(String eventFlag, Object eventData) {
        this.eventFlag = eventFlag;
        this.eventData = eventData;
    }

    /**
     * Read order must match writeToParcel exactly, since Parcel values are positional; changing
     * one side alone shifts every later field.
     */
    protected EventActionBaen(Parcel in) {
        this.eventFlag = in.readString();
        this.jsonData = in.readString();
    }

    public static final Creator<EventActionBaen> CREATOR = new Creator<EventActionBaen>() {
        @Override
        public EventActionBaen createFromParcel(Parcel source) {
            return new EventActionBaen(source);
        }

        @Override
        public EventActionBaen[] newArray(int size) {
            return new EventActionBaen[size];
        }
    };
}
