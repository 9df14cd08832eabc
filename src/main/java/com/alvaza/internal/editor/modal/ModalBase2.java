/*
 * Serializes modal definitions: toBytes writes the layout ordinal and the interpolation ordinal,
 * then lets a subclass append its own fields through writeTo. AlignedModal fixes the layout to
 * EXPAND, writes its anchor ordinal and a right flag, and computes an anchor point from a
 * rectangle.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;

import garroro.ByteWriter;

/**
 * Modal Define
 *
 * @hide
 */
public abstract class ModalBase2 {
    protected final VisualM.AnimationType2 layout;
    protected final VisualM.Interpolation mode;
    protected int state;

    public VisualM.Interpolation getMode() {
        return mode;
    }

    protected ModalBase2(VisualM.AnimationType2 layout, VisualM.Interpolation mode) {
        this.layout = layout;
        this.mode = mode;
        this.state = 0;
    }

    protected abstract void writeTo(ByteWriter byteWr);

    protected abstract boolean computeAnchor(PointF pf, Rect sr, Rect dr);

    /**
     * The pooled writer is recycled in the finally block even if writeTo throws, and the bytes are
     * read out before that happens.
     */
    public byte[] toBytes() {
        ByteWriter byteWriter = null;
        try {
            byteWriter = ByteWriter.obtain();
            // Ordinals depend on enum declaration order, so reordering either enum changes the
            // bytes.
            byteWriter.writeInt(layout.ordinal());
            byteWriter.writeInt(mode.ordinal());
            writeTo(byteWriter);
            return byteWriter.toByteArray();
        } finally {
            if (byteWriter != null) byteWriter.recycle();
        }
    }

    public final static class AlignedModal extends ModalBase2 {
        private Anchor alignment;
        private int flag;

        public AlignedModal(Anchor alignment, boolean right) {
            this(VisualM.Interpolation.LINER, alignment, right);
        }

        @Override
        public boolean computeAnchor(PointF export, Rect dr, Rect r2) {
            // An empty rectangle returns false and leaves the point untouched.
            if (!dr.isEmpty()) {
                Anchor align = alignment;
                // For a rectangle spanning 100 to 300, LEFT sets x to 100 and RIGHT sets it to 0,
                // and y becomes half the height. Other anchors return true without changing the
                // point.
                if (align == Anchor.LEFT) {
                    /* 设置为居中*/
                    export.x = dr.width() / 2f;
                } else if (align == Anchor.RIGHT) {
                    export.x = dr.left - dr.width() / 2f;
                } else {
                    return true;
                }
                export.y = dr.height() / 2f;
                return true;
            }
            return false;
        }

        protected AlignedModal(VisualM.Interpolation mode) {
            super(VisualM.AnimationType2.EXPAND, mode);
        }

        @Override
        protected void writeTo(ByteWriter byteWr) {
            byteWr.writeInt(alignment.ordinal());
            byteWr.writeInt(flag);
        }

        public AlignedModal(VisualM.Interpolation mode, Anchor alignment, boolean right) {
            this(mode);
            this.alignment = alignment;
            this.flag = right ? 1 : 0;
        }
    }

    /**
     * 几种动画起始点
     */
    public enum Anchor {
        LEFT, UP, RIGHT, DOWN, CENTER;

        public static Anchor valueOf(int index) {
            // An out-of-range index such as 7 or -1 falls back to RIGHT.
            if (index >= 0 && index < values().length)
                return Anchor.values()[index];
            return Anchor.RIGHT;
        }
    }
}
