/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.alvaza.internal.editor.modal;

public abstract class ModalBase {

}
