/*
 * Carries an event flag with optional data and can be passed between components as a Parcelable.
 * Only eventFlag and jsonData are written to a Parcel, in that order, and read back in the same
 * order. eventData stays null in any copy rebuilt from a Parcel, so data that must cross a parcel
 * has to go in jsonData.
 */
package com.wx.desktop.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class EventActionBean implements Parcelable {
    public String eventFlag;
    public Object eventData;
    public String jsonData;


    public EventActionBean(){
    }

    public EventActionBean(String eventFlag){
        this.eventFlag = eventFlag;
    }

    public EventActionBean(String eventFlag,Object eventData){
        this.eventFlag = eventFlag;
        this.eventData = eventData;
    }


    @NonNull
    @Override
    public String toString() {
        return "EventActionBean:flag="+eventFlag+", eventData="+eventData+", jsonData="+jsonData;
    }

    /**
     * The reads must follow writeToParcel's order, flag first and then JSON, or the two fields
     * swap.
     */
    protected EventActionBean(Parcel in) {
        eventFlag = in.readString();
        jsonData = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventFlag);
        dest.writeString(jsonData);
    }

    public static final Creator<EventActionBean> CREATOR = new Creator<EventActionBean>() {
        @Override
        public EventActionBean createFromParcel(Parcel in) {
            return new EventActionBean(in);
        }

        @Override
        public EventActionBean[] newArray(int size) {
            return new EventActionBean[size];
        }
    };
}
