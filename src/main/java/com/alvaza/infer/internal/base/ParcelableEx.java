/*
 * Marshals an options object by letting the subclass write its fields into a fresh ParcelEx, then
 * returns exactly the bytes written. readFromParcel must read them back in the same order.
 */
package com.alvaza.infer.internal.base;

/**
 * Options that travel to the face engine as bytes: each subclass writes and reads its fields in
 * one fixed order.
 */
public abstract class ParcelableEx {

    protected abstract void readFromParcel(ParcelEx in);

    protected abstract void writeToParcel(ParcelEx out);

    public byte[] marshall() {
        ParcelEx out = ParcelEx.obtain();
        try {
            writeToParcel(out);
            return out.marshall();
        } finally {
            out.recycle();
        }
    }
}
