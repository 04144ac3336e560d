/*
 * Loads the server's sign-up page into a WebView when a network is available, or shows a reload
 * screen whose button recreates the activity to retry the check. Link clicks inside the page stay
 * in the same WebView, and each navigation rechecks connectivity first, showing a toast instead of
 * loading when offline.
 */
package com.norvivia.abn;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

/*Shows the member sign-up page in a webview.*/
public class CreateAccountActivity extends AppCompatActivity {

    private static final String TAG = "CreateAccountActivity";

    /**
     * Base URL copied from Constants; onCreate appends the sign-up path to it.
     */
    private static String navUrl = Constants.KEYS.navUrl;
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_account);

                // Connectivity is checked once at creation; the reload layout replaces
                // create_account, so the WebView is not looked up on this path.
                if (!DetectConnection.checkInternetConnection(CreateAccountActivity.this)){
                    Toast.makeText(getApplicationContext(),"No Network Connection",Toast.LENGTH_LONG).show();
                    setContentView(R.layout.reload_page);
                    ImageButton reloadpage = findViewById(R.id.reloadBtn);
                    reloadpage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            recreate();
                        }
                    });
                }

                else {

                    wv = findViewById(R.id.create_account_webview);
                    CustomWebViewClient customWebViewClient = new CustomWebViewClient();
                    wv.setWebViewClient(customWebViewClient);
                    // Clearing cache and history makes each visit fetch the page fresh, with no
                    // earlier pages in the back list.
                    wv.clearCache(true);
                    wv.clearHistory();
                    wv.getSettings().setJavaScriptEnabled(true);
                    wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    wv.getSettings().setBuiltInZoomControls(false);
                    wv.loadUrl(navUrl + "/signup.php");
                }
        }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!DetectConnection.checkInternetConnection(CreateAccountActivity.this)){
                Toast.makeText(getApplicationContext(),"No Network Connection",Toast.LENGTH_LONG).show();
            }
            else {
                view.loadUrl(url);
            }

            // Returning true tells the WebView this client handled the URL, so when offline the
            // click is simply dropped.
            return true;
        }



    }
}
