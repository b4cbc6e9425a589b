/*
 * Parcelable holder for a pair of strings, text and subtitle. It can only be built from a Parcel.
 * The constructor reads the fields in the same order writeToParcel writes them; swapping either
 * order would swap the two values.
 */
package com.jaltezo.flashlight.theme.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMessageSentenceBean implements Parcelable {

    public static final Creator<PushMessageSentenceBean> CREATOR = new Creator<PushMessageSentenceBean>() {
        @Override
        public PushMessageSentenceBean createFromParcel(Parcel in) {
            return new PushMessageSentenceBean(in);
        }

        @Override
        public PushMessageSentenceBean[] newArray(int size) {
            return new PushMessageSentenceBean[size];
        }
    };
    private String text;
    private String subtitle;

    protected PushMessageSentenceBean(Parcel in) {
        text = in.readString();
        subtitle = in.readString();
    }

    public String getText() {
        return text;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public int describeContents() {
        // 0 because only strings are written, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(subtitle);
    }
}
