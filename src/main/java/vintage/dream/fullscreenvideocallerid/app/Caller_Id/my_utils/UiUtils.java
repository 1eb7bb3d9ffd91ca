package vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils;

import android.content.Context;
import android.view.View;

public class UiUtils {

    /**
     * Sets the bottom padding in dp, keeping the other three sides.
     */
    public static void setPaddingBottom(Context context, View view, int dp) {
        int px = (int) (dp * context.getResources().getDisplayMetrics().density);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), px);
    }
}
