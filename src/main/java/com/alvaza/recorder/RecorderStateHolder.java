/*
 * Holds a single package-visible static integer, stateCode, with no accessors; classes in the
 * package read or write it directly.
 */
package com.alvaza.recorder;

abstract class RecorderStateHolder {
    static int stateCode;
}
