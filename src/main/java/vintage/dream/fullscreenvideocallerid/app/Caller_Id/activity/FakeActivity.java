package vintage.dream.fullscreenvideocallerid.app.Caller_Id.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by FakeColorService when the task is removed, to bring the process back to the
 * foreground for a moment. It shows nothing and finishes at once.
 */
public class FakeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
