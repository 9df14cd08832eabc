/*
 * Stores a whole-second position and shows it as text; setSecond updates both together.
 */
package com.fenvavan.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * A crop marker of ClipsFrameLayout: the second it stands at, shown as m:ss.
 */
public class ClipsMarkerTextView extends AppCompatTextView {
    private int second;

    public ClipsMarkerTextView(Context context) {
        super(context);
    }

    public ClipsMarkerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
        // Integer division and remainder split the seconds, so 125 shows "2:05"; Locale.US keeps
        // the digits ASCII on any device.
        setText(String.format(Locale.US, "%d:%02d", second / 60, second % 60));
    }
}
