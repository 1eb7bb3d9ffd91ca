/*
 * Stand-in for the Audience Network SDK's MediaView (com.facebook.ads): an empty view, inflatable
 * from XML, that the native ad would fill.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
