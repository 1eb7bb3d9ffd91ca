/*
 * Shows the exit app list from Globals in a three-column grid through SplashAdapter, then ends
 * with a result for the activity that started it. Yes sets RESULT_OK before finishing, while No or
 * Back finish with the default RESULT_CANCELED.
 */
package vintage.dream.fullscreenvideocallerid.app.Splash_Exit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import vintage.dream.fullscreenvideocallerid.app.R;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.Global.Globals;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.adapter.SplashAdapter;

/**
 * Asks whether to leave, under the exit app list. Yes answers RESULT_OK to the hub; No returns.
 */
public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        RecyclerView rvExitApps = (RecyclerView) findViewById(R.id.rv_exit_apps);
        rvExitApps.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter gets the shared list itself, so whatever it holds at creation is shown; an
        // empty list shows an empty grid.
        rvExitApps.setAdapter(new SplashAdapter(this, Globals.exitAppList));

        findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setResult must come before finish for the caller's onActivityResult to receive
                // RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
