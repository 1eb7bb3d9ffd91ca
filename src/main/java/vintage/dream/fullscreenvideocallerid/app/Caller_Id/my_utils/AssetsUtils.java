/*
 * Helpers that read bundled assets through the context's AssetManager: counting or listing an
 * asset folder's entries, and decoding one asset into a Bitmap or Drawable. No method throws for
 * an asset that can't be read. Failures are swallowed and turned into 0, an empty list or null, so
 * callers must check for those results.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AssetsUtils {

    /**
     * Returns 0 when the folder can't be listed, the same as an empty folder.
     */
    public static int listSize(Context context, String folderName) {
        try {
            return context.getAssets().list(folderName).length;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Each name is prefixed with its folder, so folder "gif" and file "gif_0.gif" give
     * "gif/gif_0.gif", ready for getBitmap, getDrawable or AssetManager.open.
     */
    public static ArrayList<String> listOfFiles(Context context, String folderName) {
        ArrayList<String> list = new ArrayList<>();
        try {
            for (String fileName : context.getAssets().list(folderName)) {
                list.add(folderName + File.separator + fileName);
            }
        } catch (IOException ex) {

        }
        // If listing fails, no entry has been added yet, so the list comes back empty.
        return list;
    }

    /**
     * Returns null when the asset can't be opened or decoded; decodeStream also returns null for
     * data it can't read. The stream is closed on every path that opened it.
     */
    public static Bitmap getBitmap(Context context, String fileName) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = context.getAssets().open(fileName);
            bitmap = BitmapFactory.decodeStream(inputStream);
            if (inputStream != null) {
                try{
                    inputStream.close();
                } catch ( Exception e){

                }
            }
        } catch (Exception e) {
            if (inputStream != null) {
                try{
                    inputStream.close();
                } catch ( Exception ex){

                }
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                try{
                    inputStream.close();
                } catch ( Exception e ){

                }
            }
        }
        return bitmap;
    }

    /**
     * Same flow as getBitmap, producing a Drawable with no source name, or null on any failure.
     */
    public static Drawable getDrawable(Context context, String fileName) {
        InputStream inputStream = null;
        Drawable drawable = null;
        try {
            inputStream = context.getAssets().open(fileName);
            drawable = Drawable.createFromStream(inputStream, null);
            if (inputStream != null) {
                try{
                    inputStream.close();
                } catch ( Exception e ){

                }
            }
        } catch (Exception e) {
            if (inputStream != null) {
                try{
                    inputStream.close();
                } catch ( Exception ex){

                }
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                try{
                    inputStream.close();
                } catch ( Exception ex){

                }
            }
        }
        return drawable;
    }
}
