/*
 * Sets app-wide fonts once when the process starts, before any activity runs. It passes four
 * bundled Roboto font files to FontsOverrideUtils.setDefaultFont, one for each of the names
 * DEFAULT, MONOSPACE, SERIF and SANS.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id;

import android.app.Application;

import vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils.FontsOverrideUtils;

public final class ColorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FontsOverrideUtils.setDefaultFont(this, "DEFAULT","fonts/Roboto-Medium.ttf");
        FontsOverrideUtils.setDefaultFont(this,"MONOSPACE","fonts/Roboto-Medium.ttf");
        FontsOverrideUtils.setDefaultFont(this, "SERIF","fonts/Roboto-Regular.ttf");
        FontsOverrideUtils.setDefaultFont(this, "SANS","fonts/Roboto-Light.ttf");

    }

}
