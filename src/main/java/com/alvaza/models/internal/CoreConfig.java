/*
 * Bundles the root path, app key, app secret, license key and the forceSWDecoder flag in immutable
 * fields. Instances cross process or component boundaries through an Android Parcel.
 */
package com.alvaza.models.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.annotation.Keep;

@Keep
public class CoreConfig implements Parcelable {
    private String appKey;
    private String appSecret;
    private String licenseKey;
    private String rootPath;
    private boolean forceSWDecoder;

    /**
     * The parameters start with rootPath, but the fields are assigned and parcelled in a different
     * order, with rootPath as the last string. Match arguments by name, not by position.
     */
    public CoreConfig(String rootPath, String appKey, String appSecret, String licenseKey, boolean forceSWDecoder) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.licenseKey = licenseKey;
        this.rootPath = rootPath;
        this.forceSWDecoder = forceSWDecoder;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getRootPath() {
        return rootPath;
    }

    public boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    @Override
    public String toString() {
        return "CoreConfig{" +
                "appKey='" + appKey + '\'' +
                ", appSecret='" + appSecret + '\'' +
                ", licenseKey='" + licenseKey + '\'' +
                ", rootPath='" + rootPath + '\'' +
                ", forceSWDecoder=" + forceSWDecoder +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The four strings go first, in the order appKey, appSecret, licenseKey, rootPath, followed by
     * the flag as a single byte. The Parcel constructor depends on exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(appKey);
        parcel.writeString(appSecret);
        parcel.writeString(licenseKey);
        parcel.writeString(rootPath);
        parcel.writeByte((byte) (forceSWDecoder ? 1 : 0));
    }


    /**
     * Reads mirror writeToParcel, and any non-zero byte restores forceSWDecoder as true.
     */
    protected CoreConfig(Parcel parcel) {
        appKey = parcel.readString();
        appSecret = parcel.readString();
        licenseKey = parcel.readString();
        rootPath = parcel.readString();
        forceSWDecoder = parcel.readByte() != 0;
    }

    public static final Creator<CoreConfig> CREATOR = new Creator<CoreConfig>() {
        @Override
        public CoreConfig createFromParcel(Parcel parcel) {
            return new CoreConfig(parcel);
        }

        @Override
        public CoreConfig[] newArray(int i) {
            return new CoreConfig[i];
        }
    };
}
