/*
 * Stores and reads app settings and images in the private preference file "JNP_pref" through typed
 * save and read overloads. Every public method passes its work to the inner SharedPreferences
 * class. That class fetches the preference file from the held Context on each call and writes with
 * a synchronous commit, so a value is on disk when save returns. Bitmaps are stored as Base64 text
 * of a JPEG. The string constants at the end are key names, read through an instance such as
 * sp.IS_CALLER.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class SPUtils {
    /**
     * This is the inner class below, not android.content.SharedPreferences; because the inner
     * class shadows that name, it spells the Android type out in full.
     */
    private SharedPreferences sp;
    /**
     * Fallbacks the one-argument readers return when a key was never saved: 0 for ints and longs,
     * 1 for floats, null for strings and true for booleans, so an unset flag such as IS_CALLER
     * counts as switched on.
     */
    private final int DEFAULT_INTEGER = 0;
    private final long DEFAULT_LONG = 0;
    private final float DEFAULT_FLOAT = 1;
    private final String DEFAULT_STRING = null;
    private final boolean DEFAULT_BOOLEAN = true;


    public SPUtils(Context context) {
        sp = new SPUtils.SharedPreferences(context);
    }

    public void save(String key, boolean value) {
        sp.save(key, value);
    }

    public boolean readBoolean(String key) {
        return sp.read(key, DEFAULT_BOOLEAN);
    }

    /**
     * Uses the same lookup and the same true default as readBoolean.
     */
    public boolean readBoolean1(String key) {
        return sp.read(key, DEFAULT_BOOLEAN);
    }

    /**
     * The read overloads that take a default pass it through unchanged; reading a key that was
     * saved under another type throws ClassCastException from Android's SharedPreferences.
     */
    public boolean read(String key, boolean defaultvalue) {
        return sp.read(key, defaultvalue);
    }



    public void save(String key, String value) {
        sp.save(key, value);
    }

    public String readString(String key) {
        return sp.read(key, DEFAULT_STRING);
    }

    public String read(String key, String defaultvalue) {
        return sp.read(key, defaultvalue);
    }



    public void save(String key, int value) {
        sp.save(key, value);
    }

    public int readInt(String key) {
        return sp.read(key, DEFAULT_INTEGER);
    }

    public int read(String key, int defaultvalue) {
        return sp.read(key, defaultvalue);
    }



    public void save(String key, long value) {
        sp.save(key, value);
    }

    public long readLong(String key) {
        return sp.read(key, DEFAULT_LONG);
    }

    public long read(String key, long defaultvalue) {
        return sp.read(key, defaultvalue);
    }




    public void save(String key, float value) {
        sp.save(key, value);
    }

    public float readFloat(String key) {
        return sp.read(key, DEFAULT_FLOAT);
    }

    public float read(String key, float defaultvalue) {
        return sp.read(key, defaultvalue);
    }



    /**
     * Compresses to JPEG at full quality, then encodes to Base64 so the image fits a string entry;
     * JPEG keeps no alpha channel, so transparent pixels come back opaque.
     */
    public void save(String key, Bitmap value) {
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        value.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);
        sp.save(key, temp);
    }

    /**
     * Returns null when the key is missing or holds an empty string; otherwise it decodes the
     * Base64, which throws IllegalArgumentException on malformed text, and BitmapFactory returns
     * null if the bytes are not an image.
     */
    public Bitmap read(String key) {
        String encodedImageData = sp.read(key, "");
        if (encodedImageData.equalsIgnoreCase("")) {
            return null;
        } else {
            byte[] bytarray = Base64.decode(encodedImageData, Base64.DEFAULT);
            Bitmap bmimage = BitmapFactory.decodeByteArray(bytarray, 0,
                    bytarray.length);
            return bmimage;
        }

    }


    private class SharedPreferences {
        /**
         * Every key lives in this one file; MODE_PRIVATE limits access to this app.
         */
        private String MyPREFERENCES = "JNP_pref";

        private Context mContext;


        private SharedPreferences(Context context) {
            this.mContext = context;
        }


        private void save(String key, int value) {
            android.content.SharedPreferences preferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            android.content.SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            // commit writes to disk before returning, unlike apply.
            editor.commit();
        }

        private void save(String key, long value) {
            android.content.SharedPreferences preferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            android.content.SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            editor.commit();
        }

        private void save(String key, float value) {
            android.content.SharedPreferences preferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            android.content.SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat(key, value);
            editor.commit();
        }

        private void save(String key, String value) {
            android.content.SharedPreferences preferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            android.content.SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.commit();
        }

        private void save(String key, boolean value) {
            android.content.SharedPreferences preferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            android.content.SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }



        private String read(String key, String defaultValue){
            android.content.SharedPreferences preferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            return preferences.getString(key, defaultValue);
        }

        private int read(String key, int defaultValue){
            android.content.SharedPreferences preferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            return preferences.getInt(key, defaultValue);
        }

        private long read(String key, long defaultValue){
            android.content.SharedPreferences preferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            return preferences.getLong(key, defaultValue);
        }

        private float read(String key, float defaultValue){
            android.content.SharedPreferences preferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            return preferences.getFloat(key, defaultValue);
        }

        private boolean read(String key, boolean defaultValue){
            android.content.SharedPreferences preferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            return preferences.getBoolean(key, defaultValue);
        }

    }

    /**
     * Key names for stored settings; the receivers skip the call screen service unless IS_CALLER
     * reads true, and skip the message flash unless IS_FLASH_NOTIFICATION does.
     */
    public final String IS_CALLER = "IS_CALLER";
    public final String IS_FLASH_CALL = "IS_FLASH_CALL";
    public final String IS_FLASH_NOTIFICATION = "IS_FLASH_NOTIFICATION";
    public final String IS_FIRST = "IS_FIRST";
    public final String SELECTED_THEME = "SELECTED_THEME";
    public final String SELECTED_THEME_PATH = "SELECTED_THEME_PATH";

}
