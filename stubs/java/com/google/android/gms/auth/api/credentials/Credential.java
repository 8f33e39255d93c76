// Stand-in for Google Play services' Credential (Smart Lock): a saved login and its password.
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

public class Credential implements Parcelable {
    public static final String EXTRA_KEY = "com.google.android.gms.credentials.Credential";

    private final String mId;
    private final String mPassword;

    public Credential(String id, String password) {
        mId = id;
        mPassword = password;
    }

    public String getId() {
        return mId;
    }

    public String getPassword() {
        return mPassword;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mPassword);
    }

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel source) {
            return new Credential(source.readString(), source.readString());
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };
}
