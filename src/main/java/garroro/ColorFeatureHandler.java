/*
 * Turns a packed ARGB int into four floats for the engine. The color comes in as currentValue;
 * features and parcel are not read.
 */
package garroro;

import android.graphics.Color;

import com.alvaza.internal.editor.EnhanceVideoEditor;

/**
 * Feature 2: splits an ARGB color int (the current value) into the float red, green, blue and
 * alpha components, 0 to 1, that the engine's shaders take.
 */
public class ColorFeatureHandler implements EnhanceVideoEditor.FeatureHandler {
    @Override
    public int getFeatureId() {
        return 2;
    }

    @Override
    public Object handleFeature(int currentValue, int features, Object parcel) {
        // Each 8-bit channel is divided by 255 and returned in red, green, blue, alpha order. For
        // example, 0x80FF0000 gives {1, 0, 0, about 0.502}.
        return new float[]{Color.red(currentValue) / 255f, Color.green(currentValue) / 255f,
                Color.blue(currentValue) / 255f, Color.alpha(currentValue) / 255f};
    }
}
