/*
 * Declares an abstract class with no members, so it carries no state or behaviour.
 */
package com.fenvavan.adapter;

public abstract class EmptyAdapterBase {
}
