package com.alvaza.models.caption;

import com.alvaza.annotation.Keep;
import com.alvaza.internal.editor.modal.TextEffect;

@Keep
public class EffectDiffConfig extends TextEffect.DiffConfig {

    /**
     * Values meant for flag in the constructors and setFlag. Other values are passed on unchecked.
     */
    public final static int FLAG_REPEAT_LETTER = 0x00;
    public final static int FLAG_ALL_LETTER = 0x01;

    /**
     * @param path   识别的字库路径
     * @param factor 归全因子
     * @param flag   {@link #FLAG_REPEAT_LETTER};{@link #FLAG_ALL_LETTER}
     */
    public EffectDiffConfig(String path, float factor, int flag) {
        super(path, factor, flag);
    }

    /**
     * @param path    识别的字库路径
     * @param factor  归全因子
     * @param flag    {@link #FLAG_REPEAT_LETTER};{@link #FLAG_ALL_LETTER}
     */
    public EffectDiffConfig(String path, float factor, float spacing, int flag, float padding) {
        super(path, factor, spacing, flag, padding);
    }

    public EffectDiffConfig(String path, float factor) {
        super(path, factor);
    }

    /**
     * Forwards to the inherited setFlags. Expected values are the FLAG_ constants.
     */
    public void setFlag(int flag) {
        setFlags(flag);
    }
}
