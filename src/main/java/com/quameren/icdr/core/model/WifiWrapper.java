package com.quameren.icdr.core.model;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A scanned access point together with its saved configuration, which is null when the phone
 * has none for it.
 */
public class WifiWrapper implements Parcelable {

    public ScanResult scanResult;

    public WifiConfiguration wifiConfiguration;

    public WifiWrapper() {
    }

    private WifiWrapper(Parcel in) {
        this.scanResult = in.readParcelable(ScanResult.class.getClassLoader());
        this.wifiConfiguration = in.readParcelable(WifiConfiguration.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor: scanResult, then wifiConfiguration.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.scanResult, flags);
        dest.writeParcelable(this.wifiConfiguration, flags);
    }

    public static final Parcelable.Creator<WifiWrapper> CREATOR = new Parcelable.Creator<WifiWrapper>() {
        public WifiWrapper createFromParcel(Parcel source) {
            return new WifiWrapper(source);
        }

        public WifiWrapper[] newArray(int size) {
            return new WifiWrapper[size];
        }
    };

    @Override
    public String toString() {
        return "WifiWrapper{" +
                "scanResult=" + scanResult +
                ", wifiConfiguration=" + wifiConfiguration +
                '}';
    }
}
