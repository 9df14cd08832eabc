/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.fenvavan.demo;

public abstract class AbstractBase {
}
