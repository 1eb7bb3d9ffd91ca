/*
 * Loads the privacy policy URL held in Globals into a WebView when the screen is created.
 */
package vintage.dream.fullscreenvideocallerid.app.Splash_Exit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vintage.dream.fullscreenvideocallerid.app.R;
import vintage.dream.fullscreenvideocallerid.app.Splash_Exit.Global.Globals;

/**
 * Shows the privacy policy page from the app-link server's privacy_link.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView wvPrivacy = (WebView) findViewById(R.id.wv_privacy);
        // With a plain WebViewClient, links followed on the page load inside this WebView instead
        // of an external browser.
        wvPrivacy.setWebViewClient(new WebViewClient());
        // If no server answer has set the link yet, the field is still null.
        wvPrivacy.loadUrl(Globals.privacyPolicy);
    }
}
