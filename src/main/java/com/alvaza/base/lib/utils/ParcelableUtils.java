/*
 * Converts a Parcelable to a string and back: writeToParcel, marshall, then Base64. The reverse
 * unmarshalls into a fresh parcel and rebuilds the object with the caller's creator, which must
 * match the type that was written.
 */
package com.alvaza.base.lib.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

/** Parcelables kept as strings (in preferences): Base64 of the marshalled parcel. */
public final class ParcelableUtils {
    private ParcelableUtils() {
    }

    public static String toParcelStr(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // NO_WRAP keeps the text on one line, and decoding must use the same flag.
            return Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        } finally {
            // Recycling happens after marshall has returned the bytes, so the string does not
            // depend on the recycled parcel.
            parcel.recycle();
        }
    }

    /** null for an empty or unreadable string. */
    public static <T> T toParcelObj(String text, Parcelable.Creator<T> creator) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end; without this rewind the creator
            // would read nothing.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } catch (RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
