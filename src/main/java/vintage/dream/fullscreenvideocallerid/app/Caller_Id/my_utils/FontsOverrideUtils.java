package vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static typefaces by a font from assets. A field that is missing or
 * cannot be set (final) is only logged.
 */
public final class FontsOverrideUtils {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, typeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e("JNP__FontsOverride", "Font field " + staticTypefaceFieldName + " not set: " + e);
        }
    }
}
