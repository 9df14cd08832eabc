/*
 * Declares one native method with no Java body; calling it before its library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.alvaza.base.ireader;

/** Java side of the engine's image reader; its native part is set up once with the editor. */
public class ExImageReader {
    public static native void native_init();
}
