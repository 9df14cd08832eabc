/*
 * Loads typefaces from the app's assets as "fonts/<name>.ttf" and derives bold and italic variants
 * from them. Two maps cache the work: one holds the raw typeface per file name, the other holds
 * the styled result per (name, variant) pair. getTypeface checks the styled map first, then loads
 * the raw typeface through the file map and applies the style with applyStyle.
 */
package app.media;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import app.model.ObjectPair;
import resource.FontOptions;

public class FontManager {
    private final AssetManager assets;
    /**
     * Reused for every lookup so a cache hit allocates nothing; it is never stored as a map key,
     * because changing a stored key would break the HashMap.
     */
    private final ObjectPair cacheKey = new ObjectPair();
    private final Map styledFonts = new HashMap();
    private final Map fontsByFile = new HashMap();
    private String extension = ".ttf";

    public FontManager(Context context, FontOptions options) {
        this.assets = context.getAssets();
    }

    private Typeface applyStyle(Typeface typeface, String variant) {
        // Matching is by substring, so "BoldItalic" sets both flags and gives 3, which is
        // Typeface.BOLD_ITALIC; a variant with neither word gives NORMAL.
        boolean italic = variant.contains("Italic");
        boolean bold = variant.contains("Bold");
        int style;
        if (italic && bold) {
            style = 3;
        } else if (italic) {
            style = 2;
        } else if (bold) {
            style = 1;
        } else {
            style = 0;
        }
        if (typeface.getStyle() == style) {
            return typeface;
        }
        return Typeface.create(typeface, style);
    }

    /**
     * A failed load is logged and returns null without being cached, so the same name is tried
     * again on every later call.
     */
    private Typeface loadTypeface(String baseName) {
        Typeface cached = (Typeface) this.fontsByFile.get(baseName);
        if (cached != null) {
            return cached;
        }
        try {
            String path = "fonts/" + baseName + this.extension;
            Typeface typeface = Typeface.createFromAsset(this.assets, path);
            this.fontsByFile.put(baseName, typeface);
            return typeface;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Typeface getTypeface(String baseName, String variant) {
        this.cacheKey.setPair(baseName, variant);
        Typeface styled = (Typeface) this.styledFonts.get(this.cacheKey);
        if (styled != null) {
            return styled;
        }
        Typeface base = loadTypeface(baseName);
        if (base != null) {
            styled = applyStyle(base, variant);
            // A new pair is stored because cacheKey changes on the next call.
            ObjectPair key = new ObjectPair();
            key.setPair(baseName, variant);
            this.styledFonts.put(key, styled);
        }
        return styled;
    }
}
