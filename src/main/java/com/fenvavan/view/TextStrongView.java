/*
 * Builds a GradientDrawable from custom attributes once, in the constructor, and sets it as the
 * background; nothing reads the attributes again, so later colour changes need a new background.
 */
package com.fenvavan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvavan.R;

/**
 * A text button drawn on a rounded shape: filled from gradientColorStart to gradientColorEnd (one
 * of them alone gives a plain fill), with corner radius and a strokeColor border strokeWidth wide.
 * Without a fill colour the background from the layout stays.
 */
public class TextStrongView extends AppCompatTextView {
    public TextStrongView(Context context) {
        this(context, null);
    }

    public TextStrongView(Context context, AttributeSet attrs) {
        // Passing the platform text view style keeps the usual text appearance defaults.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextStrongView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleAttr is not passed here, so a style supplied through it does not provide these
        // values.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextStrongView);
        boolean hasStart = a.hasValue(R.styleable.TextStrongView_gradientColorStart);
        boolean hasEnd = a.hasValue(R.styleable.TextStrongView_gradientColorEnd);
        if (hasStart || hasEnd) {
            int start = a.getColor(R.styleable.TextStrongView_gradientColorStart, 0);
            int end = a.getColor(R.styleable.TextStrongView_gradientColorEnd, 0);
            // A missing end copies the other: only a start of red gives {red, red}, a plain red
            // fill.
            GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{hasStart ? start : end, hasEnd ? end : start});
            shape.setCornerRadius(a.getDimension(R.styleable.TextStrongView_radius, 0));
            // A missing radius or stroke width defaults to 0: square corners and no visible
            // border.
            shape.setStroke(a.getDimensionPixelSize(R.styleable.TextStrongView_strokeWidth, 0),
                    a.getColor(R.styleable.TextStrongView_strokeColor, 0));
            setBackground(shape);
        }
        // Recycling must follow the last read, because the array can't be used afterwards.
        a.recycle();
    }
}
