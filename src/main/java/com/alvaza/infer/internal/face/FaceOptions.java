/*
 * Both parcel methods are empty, so marshall yields a zero-length array and reading consumes
 * nothing.
 */
package com.alvaza.infer.internal.face;

import com.alvaza.infer.internal.base.ParcelEx;
import com.alvaza.infer.internal.base.ParcelableEx;

/**
 * Options of Face.initialize. None is set yet, so the engine gets its defaults.
 */
public class FaceOptions extends ParcelableEx {

    @Override
    protected void readFromParcel(ParcelEx in) {
    }

    @Override
    protected void writeToParcel(ParcelEx out) {
    }
}
