/*
 * Plays an animated loading image with Glide while an AdMob interstitial loads. Three paths race
 * to open FirstSplashActivity: the ad loading, a 3-second delay after a load failure, and a
 * 15-second timer. Whichever runs first while navigationPending is true clears it, which blocks
 * the other two. On the ad path, the next screen is started before the ad is shown, and the splash
 * finishes only when the ad is closed.
 */
package vintage.dream.fullscreenvideocallerid.app.Splash_Exit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import vintage.dream.fullscreenvideocallerid.app.R;

/**
 * Shows an interstitial, then FirstSplashActivity. navigationPending makes sure only one of the
 * competing paths starts the next screen.
 */
public class SplashScreen extends AppCompatActivity {

    InterstitialAd interstitialAd;
    boolean navigationPending;
    private ImageView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationPending=false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_screen);


        loadingView =  findViewById(R.id.loadingView);
        Glide.with(this).load(R.raw.splash_loading).into(loadingView);

        // Fallback for when neither onAdLoaded nor onAdFailedToLoad fires within 15 seconds.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if(navigationPending)
                {
                    HomeScreen();
                }
            }
        }, 15000);

        LoadAd();
    }



    private void LoadAd() {
        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_inter));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        navigationPending=true;
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded())
                {
                    // Starts FirstSplashActivity first and then shows the interstitial over it.
                    // The splash stays alive until onAdClosed finishes it.
                    if (navigationPending)
                    {
                        HomeScreenWithoutFinish();
                        navigationPending=false;
                        interstitialAd.show();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Waits 3 seconds before moving on. If the 15-second timer fires first, the
                // cleared flag makes this a no-op.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if(navigationPending)
                        {
                            HomeScreen();
                        }
                    }
                }, 3000);
            }

            @Override
            public void onAdClosed() {
                finish();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    /**
     * Does not finish, because the interstitial shown right after still needs this activity until
     * onAdClosed.
     */
    private void HomeScreenWithoutFinish() {
        navigationPending=false;
        startActivity(new Intent(SplashScreen.this, FirstSplashActivity.class));
    }

    private void HomeScreen() {
        navigationPending=false;
        startActivity(new Intent(SplashScreen.this, FirstSplashActivity.class));
        finish();
    }


    /**
     * Left empty so that back cannot skip the splash or the ad.
     */
    @Override
    public void onBackPressed() {

    }

}
