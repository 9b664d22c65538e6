/*
 * An immutable lecture string and video flag that can be passed between Android components as a
 * Parcelable, rebuilt through CREATOR.
 */
package com.quasatix.anytime.web.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DeepLinkingModel implements Parcelable {

    private final String lecture;
    private final boolean video;

    public DeepLinkingModel(String lecture, boolean video) {
        this.lecture = lecture;
        this.video = video;
    }

    protected DeepLinkingModel(Parcel in) {
        lecture = in.readString();
        // The flag travels as an int: 1 reads back as true, and every other value reads back as
        // false.
        video = (in.readInt() == 1);
    }

    public static final Creator<DeepLinkingModel> CREATOR = new Creator<DeepLinkingModel>() {
        @Override
        public DeepLinkingModel createFromParcel(Parcel in) {
            return new DeepLinkingModel(in);
        }

        @Override
        public DeepLinkingModel[] newArray(int size) {
            return new DeepLinkingModel[size];
        }
    };

    public String getLecture() {
        return lecture;
    }

    public boolean isVideo() {
        return video;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the lecture first, then the flag. The Parcel constructor must read them in this same
     * order or the values shift.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lecture);
        dest.writeInt(video ? 1 : 0);
    }


}
