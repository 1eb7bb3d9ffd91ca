package vintage.dream.fullscreenvideocallerid.app.Splash_Exit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Opens the hub with the rate dialog on entry, and closes once the hub reports a confirmed exit.
 */
public class FirstSplashActivity extends AppCompatActivity {

    private static final int REQ_HUB = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecondSplashActivity.rate_flg = true;
        startActivityForResult(new Intent(FirstSplashActivity.this, SecondSplashActivity.class), REQ_HUB);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_HUB && resultCode == RESULT_OK) {
            finish();
        }
    }
}
