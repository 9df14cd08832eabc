package com.alvaza.internal.editor.modal;

import java.util.Comparator;

/**
 * sorter
 *
 * @hide
 */
abstract class ModalComparator implements Comparator {
}
