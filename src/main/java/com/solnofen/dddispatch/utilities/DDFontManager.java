/*
 * Keeps one shared instance that caches typefaces loaded from the app's fonts asset folder. Each
 * font name is read from assets once, and later lookups of that name return the same cached
 * Typeface.
 */
package com.solnofen.dddispatch.utilities;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.LinkedHashMap;

public class DDFontManager {

    private AssetManager mAssetManager = null;
    private LinkedHashMap<String, Typeface> mAllAvailableFonts = null;
    private static DDFontManager sSelfInstance = null;

    private DDFontManager(AssetManager assetManager) {
        mAssetManager = assetManager;
        mAllAvailableFonts = new LinkedHashMap<>();
    }

    /**
     * Only the AssetManager from the first call is kept; later calls return that instance and
     * ignore their argument.
     */
    public static DDFontManager getInstance(AssetManager assetManager) {
        if (sSelfInstance == null) {
            sSelfInstance = new DDFontManager(assetManager);
        }
        return sSelfInstance;
    }


    /**
     * The cache is keyed by the bare font name, and the file is read from the fonts/ path only on
     * a miss. For example, VENEER_FONT reads fonts/veneer.ttf.
     */
    public Typeface getTypeFace(String fontName) {
        String fontPath = "fonts/" + fontName;

        Typeface typeface = mAllAvailableFonts.get(fontName);

        if (typeface == null) {
            typeface = Typeface.createFromAsset(mAssetManager, fontPath);
            if (typeface != null) {
                mAllAvailableFonts.put(fontName, typeface);
            }
        }
        return typeface;
    }
}
