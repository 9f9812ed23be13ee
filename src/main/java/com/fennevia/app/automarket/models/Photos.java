package com.fennevia.app.automarket.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of an ad: the file name under the server's ressources folder.
 */
public class Photos implements Parcelable {

    private String url;

    public Photos(String url) {
        this.url = url;
    }

    protected Photos(Parcel in) {
        url = in.readString();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    public static final Creator<Photos> CREATOR = new Creator<Photos>() {
        @Override
        public Photos createFromParcel(Parcel in) {
            return new Photos(in);
        }

        @Override
        public Photos[] newArray(int size) {
            return new Photos[size];
        }
    };
}
