/*
 * Builds a Typeface from the given asset and writes it by reflection into the named static field
 * of Typeface, so code that reads that field afterwards gets the asset font.
 */
package com.zalvetec.sgonline;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Swaps one of the framework's default typefaces (a static field of {@link Typeface} such as
 * "SERIF") for a font from the app's assets, so every view using that family shows the app font.
 */
public final class TypefaceUtil {
    private TypefaceUtil() {}

    public static void overrideFont(Context context, String staticFieldName, String assetPath) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), assetPath);
            Field field = Typeface.class.getDeclaredField(staticFieldName);
            field.setAccessible(true);
            // The null receiver works only because the target is static; an instance field name
            // fails here and is logged like any other error.
            field.set(null, font);
        } catch (Exception e) {
            // A missing font or a field the platform won't let us replace keeps the default.
            Log.e("TypefaceUtil", "Can't override " + staticFieldName + " with " + assetPath, e);
        }
    }
}
