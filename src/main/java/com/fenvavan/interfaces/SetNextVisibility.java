/*
 * Two callbacks without arguments: one shows the next-step button and the other hides it.
 */
package com.fenvavan.interfaces;

/**
 * Shows or hides the picker's next-step button; the audio lists call it as they scroll and as
 * items are picked.
 */
public interface SetNextVisibility {
    void setNextSo();

    void setNextGone();
}
