/*
 * A Button subclass that adds no behaviour; its two constructors let it be built in code or
 * inflated from XML.
 */
package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The button of the title bars (main_title_bar_layout).
 */
public class ExtButton extends Button {
    public ExtButton(Context context) {
        super(context);
    }

    public ExtButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
