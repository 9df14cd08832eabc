/*
 * Base for face effects: constructing one asks the owning Face for a native handle, passing itself
 * and its parent.
 */
package com.alvaza.infer.internal.face;

public abstract class FaceEffectBase {
    protected long nativeContext;

    protected FaceEffectBase(Face owner, FaceEffectBase parentEffect) {
        if (owner == null) {
            throw new NullPointerException("Face object invalid.");
        }
        this.nativeContext = owner.createEffect(this, parentEffect);
    }

    protected abstract String getType();
}
